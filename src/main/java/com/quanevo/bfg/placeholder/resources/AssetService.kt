/*
 * Declares the three lifecycle hooks an asset provider implements; it keeps no state.
 */
package com.quanevo.bfg.placeholder.resources

/**
 * An asset provider that follows the activity's start, resume and stop.
 */
abstract class AssetService {
    abstract fun onStart()
    abstract fun onStop()
    abstract fun onResume()
}
