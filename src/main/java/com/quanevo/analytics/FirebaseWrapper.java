/*
 * Maps the three kinds of send onto FirebaseAnalytics.logEvent. Ordinary events convert their
 * parameter map value by value, while ad impressions and store purchases fill fixed Bundle keys
 * from their fields. Events and ad revenue use the activity passed in; store revenue uses the
 * application context kept since construction.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

/**
 * The Firebase Analytics backend: each event is turned into what Firebase's logEvent takes (a name
 * and a Bundle of String, long and double values) and handed to Firebase Analytics. Ad revenue goes
 * as Firebase's "ad_impression", store revenue as "in_app_purchase".
 */
public class FirebaseWrapper implements AnalyticsBackend
{
    private final Context m_Context;

    /** Store revenue comes without an activity: it goes through this context's Firebase. */
    FirebaseWrapper(Context in_context)
    {
        // The application context outlives any single activity, so the wrapper can be kept across
        // activities.
        m_Context = in_context.getApplicationContext();
    }

    @Override
    public void sendEvent(Activity in_activity, String in_srEventName, Map<String, Object> in_params)
    {
        Bundle bundle = new Bundle();
        for(Map.Entry<String, Object> param : in_params.entrySet())
        {
            Object value = param.getValue();
            // A null value is dropped and its key left out.
            if(value == null) continue;
            // Firebase takes String, long and double values only.
            if(value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
                bundle.putLong(param.getKey(), ((Number)value).longValue());
            else if(value instanceof Number)
                bundle.putDouble(param.getKey(), ((Number)value).doubleValue());
            else
                bundle.putString(param.getKey(), String.valueOf(value));
        }
        FirebaseAnalytics.getInstance(in_activity).logEvent(in_srEventName, bundle);
    }

    @Override
    public void sendRevenueAds(Activity in_activity, AdsDataModel in_adsData)
    {
        Bundle bundle = new Bundle();
        // Firebase's ad_impression names: the network becomes ad_source and the ad unit id becomes
        // ad_unit_name.
        bundle.putString("ad_platform", in_adsData.getAdPlatform());
        bundle.putString("ad_source", in_adsData.getNetworkName());
        bundle.putString("ad_format", in_adsData.getAdFormat());
        bundle.putString("ad_unit_name", in_adsData.getAdUnitId());
        bundle.putDouble("value", in_adsData.getRevenue());
        bundle.putString("currency", in_adsData.getCurrency());
        FirebaseAnalytics.getInstance(in_activity).logEvent("ad_impression", bundle);
    }

    @Override
    public void sendRevenue(String in_srSku, double in_dPrice, String in_srMarketplace, String in_srReceiptId)
    {
        Bundle bundle = new Bundle();
        bundle.putString("product_id", in_srSku);
        bundle.putDouble("value", in_dPrice);
        bundle.putString("marketplace", in_srMarketplace);
        bundle.putString("transaction_id", in_srReceiptId);
        FirebaseAnalytics.getInstance(m_Context).logEvent("in_app_purchase", bundle);
    }
}
