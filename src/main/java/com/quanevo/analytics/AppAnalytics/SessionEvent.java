/*
 * Collects a named analytics event with key/value parameters and forwards it when sent. A caller
 * builds it, chains addParam calls, optionally calls setOnlyFB, then calls sendEvent, which reads
 * that flag to route the event either to the Firebase wrapper alone or to
 * AnalyticsWrapper.sendEvent.
 */
package com.quanevo.analytics.AppAnalytics;

import android.app.Activity;
import android.util.Log;

import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.FirebaseWrapper;

import java.util.HashMap;

public class SessionEvent
{
    private Activity m_gameGameActivity;
    protected String m_srEventName;
    private boolean m_bOnlyFB = false;
    private HashMap<String,Object> m_vEventParams;

    public SessionEvent(Activity in_gameActivity,String in_srEventName)
    {
        m_gameGameActivity = in_gameActivity;
        m_srEventName = in_srEventName;
        m_vEventParams = new HashMap<String,Object>();
    }
    /**
     * Parameters live in a HashMap, so reusing a name replaces the earlier value; returning this
     * allows chained calls.
     */
    public SessionEvent addParam(String in_srName,Object in_oParamValue)
    {
        m_vEventParams.put(in_srName,in_oParamValue);
        return this;
    }

    public void sendEvent()
    {
        if(m_bOnlyFB)
        {
            FirebaseWrapper firebaseWrapper = AnalyticsWrapper.getFirebaseWrapper();
            // If no Firebase wrapper is available, the event is dropped with only a debug log.
            if(firebaseWrapper != null)
            {
                firebaseWrapper.sendEvent(m_gameGameActivity,m_srEventName,m_vEventParams);
            }
            else
            {
                Log.d("SessionEvent","firebaseWrapper NULL");
            }
        }
        else
        {
            AnalyticsWrapper.sendEvent(m_gameGameActivity,m_srEventName,m_vEventParams);
        }
    }

    public void setOnlyFB(boolean in_bOnlyFB){m_bOnlyFB = in_bOnlyFB;}

}
