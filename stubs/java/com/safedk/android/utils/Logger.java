// Stand-in for the SafeDK SDK (not served on this machine's registries):
// its log line goes to android.util.Log under the tag "SafeDK".
package com.safedk.android.utils;

import android.util.Log;

public final class Logger
{
    private Logger() {}

    public static void d(String message) { Log.d("SafeDK", message); }
}
