/*
 * Callbacks that mirror an activity's lifecycle, results, back presses and new intents, so helpers
 * can follow the host activity.
 */
package com.quanevo.bfg.placeholder.helpers

import android.content.Intent

interface ActivityListener {
    fun onActivityCreate()
    fun onActivityStart()
    fun onActivityResume()
    fun onActivityPause()
    fun onActivityStop()
    fun onActivityDestroy()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent)
    fun onActivityBackPressed()
    fun onActivityNewIntent(intent: Intent)
}
