/*
 * Builds the caller's SessionEvent, adds the JSON text's members as parameters, and sends it only
 * if the whole text parsed.
 */
package com.quanevo.analytics.AppAnalytics;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Sends an event whose parameters come as JSON text.
 */
public class EventInterpreter
{
    private static final String TAG = "EventInterpreter";

    /**
     * Each member of the JSON object in in_srJson becomes one parameter; an empty text sends the
     * event without parameters. Text that is not a JSON object sends nothing.
     */
    public static void sendAnalyticsJson(Activity in_activity, String in_srEventName, String in_srJson)
    {
        SessionEvent event = new SessionEvent(in_activity, in_srEventName);
        // Whitespace-only text counts as empty.
        if(in_srJson != null && !in_srJson.trim().isEmpty())
        {
            try
            {
                // Parsing finishes before any parameter is added, so text such as "[1,2]" fails
                // here and the event stays unsent.
                JSONObject json = new JSONObject(in_srJson);
                for(Iterator<String> keys = json.keys(); keys.hasNext(); )
                {
                    String key = keys.next();
                    // Values go on as org.json parsed them: Integer, Long, Double, Boolean,
                    // String, a nested JSONObject or JSONArray, or JSONObject.NULL.
                    event.addParam(key, json.get(key));
                }
            }
            catch (JSONException e)
            {
                Log.w(TAG, "Event " + in_srEventName + " not sent, bad parameters: " + e.getMessage());
                return;
            }
        }
        event.sendEvent();
    }
}
