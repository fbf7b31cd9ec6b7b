/*
 * Holds one message for native code: an integer id and a list of string arguments filled in by the
 * sender. ID lists the known ids, grouped by their thousands digit.
 */
package com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative

class NativeMessage(var id: Int) {
    /**
     * NativeMessageProcessor forwards only zero, one or two arguments.
     */
    var args = ArrayList<String>()

    object ID {
        const val GameUnlocked = 1000
        const val BackPressed = 1001
        const val onCreate = 2000
        const val ColdStart = 2001
        const val SplashComplete = 2002
        const val CheckRateGame = 3000

        const val IAPItemDetailsRequestResult = 5000
        const val IAPItemDetailsRequestResultWithJSON = 5001

        const val OnPurchaseItemResult = 6000
        const val OnPurchaseItemResultWithJSON = 6001

        const val OnRedeemCodeResult = 7000

        const val OnVideoAdsShowed = 8000

        const val OnNotificationClick = 9000

        const val OnAppPause = 10000
        const val OnFocusGained = 10001
        const val OnFocusLost = 10002

        const val OnSubscriptionUpdateError = 11000
    }
}
