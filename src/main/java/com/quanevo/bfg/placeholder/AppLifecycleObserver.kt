/*
 * Declares callbacks that an implementer receives for application events, from creation through
 * memory pressure to destroy.
 */
package com.quanevo.bfg.placeholder

interface AppLifecycleObserver {
    fun onAppCreate()

    fun onAppLowMemory()

    fun onAppTrimMemory()

    fun onAppConfigurationChanged()

    fun onAppResume()
    fun onAppPause()

    fun onAppStart()
    fun onAppStop()

    fun onAppDestroy()
}
