// Stand-in for the SafeDK SDK (not served on this machine's registries):
// SafeDK's instrumentation hook at Application.onCreate does nothing here.
package com.safedk.android.internal;

import android.app.Application;

public final class DexBridge
{
    private DexBridge() {}

    public static void appClassOnCreateBefore(Application application) { }
}
