/*
 * Each public send is wrapped as a call on one backend and handed to deliver, which under the
 * class lock runs it on every backend at once or queues it. activityIsReady creates the single
 * Firebase backend on its first call, records the ready activity and replays the queue; shutdown
 * can clear that state again. requestDeepLink turns a launch link into an ordinary sendEvent.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Hands the app's events, their parameters and its revenue to every analytics backend. The one
 * backend the app names is Firebase (FirebaseWrapper, also reachable alone for Firebase-only
 * events); it is created when the first activity reports ready. Events and revenue that come while
 * no activity is ready (before the first activityIsReady, or after that activity's shutdown) wait
 * in order and go out at the next activityIsReady.
 */
public final class AnalyticsWrapper
{
    private static final String TAG = "AnalyticsWrapper";

    /**
     * Gets the Firebase backend once, on the first activityIsReady; every delivery loops over it.
     */
    private static final List<AnalyticsBackend> m_vBackends = new ArrayList<>();
    /**
     * Calls waiting for a ready activity, oldest first; each keeps the activity and arguments it
     * was sent with.
     */
    private static final List<Consumer<AnalyticsBackend>> m_vPending = new ArrayList<>();
    private static FirebaseWrapper m_FirebaseWrapper = null;
    /**
     * Weak, so a closed activity is not kept alive; null means no activity is ready.
     */
    private static WeakReference<Activity> m_ReadyActivity = null;

    private AnalyticsWrapper() {}

    public static synchronized void activityIsReady(Activity in_activity)
    {
        if(m_FirebaseWrapper == null)
        {
            m_FirebaseWrapper = new FirebaseWrapper(in_activity);
            m_vBackends.add(m_FirebaseWrapper);
        }
        m_ReadyActivity = new WeakReference<>(in_activity);

        // Replays in send order: each waiting call reaches every backend before the next one runs.
        for(Consumer<AnalyticsBackend> call : m_vPending)
            for(AnalyticsBackend backend : m_vBackends) call.accept(backend);
        m_vPending.clear();
    }

    /**
     * An activity opened through a link (its intent carries a data URI) is reported as
     * "dynamic_link_app_open" with the link and its utm_source, utm_medium and utm_campaign.
     */
    public static void requestDeepLink(Activity in_activity)
    {
        // A launch without an intent or without data sends nothing.
        Uri link = in_activity.getIntent() != null ? in_activity.getIntent().getData() : null;
        if(link == null) return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("link", link.toString());
        // Uri.getQueryParameter throws for opaque links such as mailto ones, so only hierarchical
        // links get utm values; an absent one is left out rather than sent as null.
        if(link.isHierarchical())
        {
            putIfPresent(params, "source", link.getQueryParameter("utm_source"));
            putIfPresent(params, "medium", link.getQueryParameter("utm_medium"));
            putIfPresent(params, "campaign", link.getQueryParameter("utm_campaign"));
        }
        sendEvent(in_activity, "dynamic_link_app_open", params);
    }

    public static void onResume(Activity in_activity)
    {
        // No backend needs the resume: Firebase logs screen views by itself.
    }

    public static void onPause(Activity in_activity)
    {
        // No backend needs the pause: Firebase logs engagement time by itself.
    }

    /**
     * Only the activity that reported ready last ends the ready state.
     */
    public static synchronized void shutdown(Activity in_activity)
    {
        // For example, A reports ready, then B reports ready, then A shuts down: B stays ready and
        // calls keep going out.
        if(m_ReadyActivity != null && m_ReadyActivity.get() == in_activity)
            m_ReadyActivity = null;
    }

    /**
     * Null until the first activity is ready.
     */
    public static synchronized FirebaseWrapper getFirebaseWrapper()
    {
        return m_FirebaseWrapper;
    }

    /**
     * The parameters are copied, so later changes to the caller's map do not reach a waiting event.
     */
    public static void sendEvent(Activity in_activity, String in_srEventName, Map<String, Object> in_params)
    {
        // in_params must not be null: the HashMap copy needs a map.
        final HashMap<String, Object> params = new HashMap<>(in_params);
        deliver(backend -> backend.sendEvent(in_activity, in_srEventName, params));
    }

    public static void sendRevenueAds(Activity in_activity, AdsDataModel in_adsData)
    {
        deliver(backend -> backend.sendRevenueAds(in_activity, in_adsData));
    }

    /**
     * A paid store purchase: its sku, price, the store's marketplace and the receipt id.
     */
    public static void sendRevenue(String in_srSku, double in_dPrice, String in_srMarketplace, String in_srReceiptId)
    {
        deliver(backend -> backend.sendRevenue(in_srSku, in_dPrice, in_srMarketplace, in_srReceiptId));
    }

    private static synchronized void deliver(Consumer<AnalyticsBackend> in_call)
    {
        // A queued call runs at the next activityIsReady, on the backends present then.
        if(m_ReadyActivity == null)
        {
            Log.d(TAG, "no activity is ready, the call waits");
            m_vPending.add(in_call);
            return;
        }
        // Backends run while the class lock is held, so sends from other threads wait for them.
        for(AnalyticsBackend backend : m_vBackends) in_call.accept(backend);
    }

    private static void putIfPresent(Map<String, Object> io_params, String in_srName, String in_srValue)
    {
        if(in_srValue != null) io_params.put(in_srName, in_srValue);
    }
}
