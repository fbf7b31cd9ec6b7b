// Stand-in for the IronSource mediation SDK (not served on this machine's registries):
// the init completion callback.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener
{
    void onInitializationComplete();
}
