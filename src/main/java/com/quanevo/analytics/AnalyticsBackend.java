/*
 * The three sends AnalyticsWrapper hands on: a named event with its parameters, one paid ad
 * impression, and one store purchase.
 */
package com.quanevo.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * One analytics service that AnalyticsWrapper hands events and revenue to.
 */
public interface AnalyticsBackend
{
    void sendEvent(Activity in_activity, String in_srEventName, Map<String, Object> in_params);

    void sendRevenueAds(Activity in_activity, AdsDataModel in_adsData);

    void sendRevenue(String in_srSku, double in_dPrice, String in_srMarketplace, String in_srReceiptId);
}
