/*
 * Holds the purchase-state numbers sent to native code and maps billing response codes onto them.
 */
package com.quanevo.bfg.placeholder.billing

import kotlin.jvm.JvmStatic

object IAPPurchaseState {
    const val E_SUCCESS = 10
    const val E_FAILURE = 11
    const val E_RESTORED = 12
    const val E_EMPTY_PURCHASED_SUBS_LIST = 13
    const val E_EMPTY_PURCHASED_IAPP_LIST = 14
    const val E_UNKNOWN = -1

    /**
     * OK and ITEM_ALREADY_OWNED both give E_SUCCESS, and ITEM_RESTORED gives E_RESTORED. Every
     * other code, including USER_CANCELED, gives E_FAILURE.
     */
    @JvmStatic
    fun FromInAppBillingResponceCodeToAPPurchaseState(responceCode:Int): Int {
        return when (responceCode) {
            BillingServiceManager.IInAppBillingResponceCode.RESULT_OK -> E_SUCCESS
            BillingServiceManager.IInAppBillingResponceCode.RESULT_ITEM_ALREADY_OWNED -> E_SUCCESS
            BillingServiceManager.IInAppBillingResponceCode.RESULT_ITEM_RESTORED -> E_RESTORED
            else ->
                E_FAILURE

        }
    }
}
