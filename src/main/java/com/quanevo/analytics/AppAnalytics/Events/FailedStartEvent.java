/*
 * Fixes the event name on a SessionEvent; it adds no parameters, so the event goes out bare.
 */
package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

import com.quanevo.analytics.AppAnalytics.SessionEvent;

/**
 * Sent under the name "FailedStart" when the previous start of the app did not finish.
 */
public class FailedStartEvent extends SessionEvent
{
    private static String EVENT_NAME = "FailedStart";

    public FailedStartEvent(Activity in_activity)
    {
        super(in_activity,EVENT_NAME);
    }
}
