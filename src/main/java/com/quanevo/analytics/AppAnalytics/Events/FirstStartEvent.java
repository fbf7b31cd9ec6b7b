/*
 * Creates a SessionEvent named "FirstRun" from an activity; parameters and sending come from the
 * inherited addParam, setOnlyFB and sendEvent methods.
 */
package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

import com.quanevo.analytics.AppAnalytics.SessionEvent;

public class FirstStartEvent extends SessionEvent
{
    private static String EVENT_NAME = "FirstRun";
    private static String PARAM_VERSION = "version";
    private static String PARAM_VERSION_NAME = "version_name";

    public FirstStartEvent(Activity in_activity)
    {
        super(in_activity,EVENT_NAME);
    }
}
