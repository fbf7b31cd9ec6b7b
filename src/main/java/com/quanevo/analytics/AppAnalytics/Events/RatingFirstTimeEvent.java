/*
 * Reuses RatingEvent's rate parameter under a different event name.
 */
package com.quanevo.analytics.AppAnalytics.Events;

import android.app.Activity;

/**
 * A RatingEvent for the first time the rate dialog is shown, sent under the name "RatingFirstTime".
 */
public class RatingFirstTimeEvent extends RatingEvent
{
    private static String EVENT_NAME = "RatingFirstTime";

    public RatingFirstTimeEvent(Activity in_activity, String in_srRate)
    {
        super(in_activity, in_srRate);
        // Replaced after super, which has already set "Rating" and added the answer.
        m_srEventName = EVENT_NAME;
    }
}
