/*
 * Plain steps go out through the inherited sendEvent(); the Activity overload first reads the
 * stored consent and starts App's DmaBuilder with it.
 */
package com.quanevo.analytics.AppAnalytics.Events.gdpr;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quanevo.analytics.AppAnalytics.SessionEvent;
import com.quanevo.bfg.placeholder.App;

/**
 * A step of the GDPR consent window, sent under the name the caller gives (window_GDPR_EU,
 * agreed_GDPR, ...).
 */
public class GDPRWindowEvent extends SessionEvent
{
    public GDPRWindowEvent(String in_srEventName, Activity in_activity)
    {
        super(in_activity, in_srEventName);
    }

    /**
     * For consent that was just given: first starts the consent-dependent trackers (App's
     * DmaBuilder) with the consent the consent form stored in the IAB TCF v2 keys of the default
     * preferences, then sends the event. GDPR applies when IABTCF_gdprApplies is 1; personalised
     * ads are agreed when IABTCF_PurposeConsents grants purposes 1, 3 and 4 (store information,
     * build and use a personalised ads profile).
     */
    public void sendEvent(Activity in_activity)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(in_activity);
        // A missing key reads as 0, so GDPR counts as not applying.
        boolean isGdprStatus = prefs.getInt("IABTCF_gdprApplies", 0) == 1;
        String purposes = prefs.getString("IABTCF_PurposeConsents", "");
        // Indexes 0, 2 and 3 hold purposes 1, 3 and 4: "1011" agrees, "1101" does not because
        // purpose 3 is 0, and the empty default or any text under four characters does not.
        boolean isAdsPersonalization = purposes.length() >= 4
                && purposes.charAt(0) == '1' && purposes.charAt(2) == '1' && purposes.charAt(3) == '1';

        // Trackers start before the event is sent, on the caller's thread.
        App.app.getMDmaBuilder().start(in_activity, isGdprStatus, isAdsPersonalization);
        sendEvent();
    }
}
