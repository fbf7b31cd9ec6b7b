/*
 * Builds the whole event in its constructor; RatingFirstTimeEvent reuses it under another name.
 */
package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

import com.quanevo.analytics.AppAnalytics.SessionEvent;

/**
 * The answer to the rate dialog, sent under the name "Rating" with the answer in "rate".
 */
public class RatingEvent extends SessionEvent
{
    /**
     * The three answers callers use; the constructor takes any string as it is.
     */
    public static final String EVENT_PARAM_RATE_YES = "yes";
    public static final String EVENT_PARAM_RATE_NO = "no";
    public static final String EVENT_PARAM_RATE_NEVER = "never";

    private static String EVENT_NAME = "Rating";
    private static String PARAM_RATE = "rate";

    public RatingEvent(Activity in_activity, String in_srRate)
    {
        super(in_activity,EVENT_NAME);
        addParam(PARAM_RATE, in_srRate);
    }
}
