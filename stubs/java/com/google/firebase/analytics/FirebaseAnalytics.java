// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served on this
// machine's registries): nothing leaves the device; each event is written to the log (tag
// "FirebaseAnalytics") as its name followed by its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics
{
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics s_instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (s_instance == null) s_instance = new FirebaseAnalytics();
        return s_instance;
    }

    public void logEvent(String name, Bundle params)
    {
        Log.i(TAG, name + " " + params);
    }
}
