/*
 * Writes debug-level messages to Android's log under the caller's tag.
 */
package com.quanevo.bfg.placeholder

import android.util.Log

object Util {
    fun debugLog(tag: String, message: String) {
        Log.d(tag, message)
    }
}
