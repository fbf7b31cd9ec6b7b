/*
 * Integer event codes pushed to native code with NativeMessage.ID.OnVideoAdsShowed: rewarded 1–6,
 * interstitial 11–15. Listeners send them as decimal strings, so INTERSTITIAL_ADS_READY arrives as
 * "15".
 */
package com.quanevo.bfg.placeholder.ads.videoAds

/**
 * Списк констант статуса полученных событий
 */
object VideoAdsEventType {

    const val REWARD_ADS_STARTED            = 1
    const val REWARD_ADS_ENDED              = 2
    const val REWARD_ADS_REWARDED           = 3
    const val REWARD_ADS_FAILED             = 4
    const val REWARD_ADS_FAILED_LOADING     = 5
    const val REWARD_ADS_READY              = 6

    const val INTERSTITIAL_ADS_OPENED       = 11
    const val INTERSTITIAL_ADS_CLOSED       = 12
    const val INTERSTITIAL_ADS_SUCCEEDED    = 13
    const val INTERSTITIAL_ADS_FAILED       = 14
    const val INTERSTITIAL_ADS_READY        = 15

}
