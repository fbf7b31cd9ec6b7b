package com.quanevo.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The Firebase Analytics backend. Firebase Analytics is not among this build's libraries, so no
 * event leaves the device: each one is turned into what Firebase's logEvent takes (a name and a
 * Bundle of String, long and double values) and kept, in order, in a record that tests read with
 * getSentEvents(). Ad revenue goes as Firebase's "ad_impression", store revenue as
 * "in_app_purchase", and, as Firebase does by itself, each resume is a "screen_view" and each pause
 * a "user_engagement" with the time since that resume.
 */
public class FirebaseWrapper implements AnalyticsBackend
{
    private static final String TAG = "FirebaseWrapper";

    /** One event as it would be handed to Firebase. */
    public static final class Event
    {
        public final String name;
        public final Bundle params;

        Event(String in_srName, Bundle in_params)
        {
            name = in_srName;
            params = in_params;
        }

        @Override
        public String toString() { return name + " " + params; }
    }

    private final List<Event> m_vSentEvents = new ArrayList<>();
    private long m_lResumedAt = -1;

    FirebaseWrapper() {}

    @Override
    public void sendEvent(Activity in_activity, String in_srEventName, Map<String, Object> in_params)
    {
        Bundle bundle = new Bundle();
        for(Map.Entry<String, Object> param : in_params.entrySet())
        {
            Object value = param.getValue();
            if(value == null) continue;
            // Firebase takes String, long and double values only.
            if(value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
                bundle.putLong(param.getKey(), ((Number)value).longValue());
            else if(value instanceof Number)
                bundle.putDouble(param.getKey(), ((Number)value).doubleValue());
            else
                bundle.putString(param.getKey(), String.valueOf(value));
        }
        log(in_srEventName, bundle);
    }

    @Override
    public void sendRevenueAds(Activity in_activity, AdsDataModel in_adsData)
    {
        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", in_adsData.getAdPlatform());
        bundle.putString("ad_source", in_adsData.getNetworkName());
        bundle.putString("ad_format", in_adsData.getAdFormat());
        bundle.putString("ad_unit_name", in_adsData.getAdUnitId());
        bundle.putDouble("value", in_adsData.getRevenue());
        bundle.putString("currency", in_adsData.getCurrency());
        log("ad_impression", bundle);
    }

    @Override
    public void sendRevenue(String in_srSku, double in_dPrice, String in_srMarketplace, String in_srReceiptId)
    {
        Bundle bundle = new Bundle();
        bundle.putString("product_id", in_srSku);
        bundle.putDouble("value", in_dPrice);
        bundle.putString("marketplace", in_srMarketplace);
        bundle.putString("transaction_id", in_srReceiptId);
        log("in_app_purchase", bundle);
    }

    @Override
    public void onResume(Activity in_activity)
    {
        m_lResumedAt = SystemClock.elapsedRealtime();
        Bundle bundle = new Bundle();
        bundle.putString("screen_class", in_activity.getClass().getSimpleName());
        log("screen_view", bundle);
    }

    @Override
    public void onPause(Activity in_activity)
    {
        if(m_lResumedAt < 0) return;
        Bundle bundle = new Bundle();
        bundle.putLong("engagement_time_msec", SystemClock.elapsedRealtime() - m_lResumedAt);
        m_lResumedAt = -1;
        log("user_engagement", bundle);
    }

    /** Every event handed to Firebase so far, oldest first. */
    public synchronized List<Event> getSentEvents()
    {
        return Collections.unmodifiableList(new ArrayList<>(m_vSentEvents));
    }

    private synchronized void log(String in_srEventName, Bundle in_params)
    {
        Log.d(TAG, "logEvent " + in_srEventName + " " + in_params);
        m_vSentEvents.add(new Event(in_srEventName, in_params));
    }
}
