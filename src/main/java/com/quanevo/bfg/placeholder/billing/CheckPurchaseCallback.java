/*
 * Declares the callback that the Galaxy billing adapters use to report purchase results.
 */
package com.quanevo.bfg.placeholder.billing;

public interface CheckPurchaseCallback
{
    void invoke(int mPareNative, int result, String requestType, String error);
    void invoke(int mPareNative, String[] error);
}
