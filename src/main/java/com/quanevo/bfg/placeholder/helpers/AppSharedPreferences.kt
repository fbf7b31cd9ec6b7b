/*
 * Static wrapper around one private shared preferences file, opened lazily from the application,
 * plus the key names stored in it.
 */
package com.quanevo.bfg.placeholder.helpers

import android.content.Context
import android.content.SharedPreferences

import com.quanevo.bfg.placeholder.App

object AppSharedPreferences {
    @JvmStatic
    val sharedPreferences: SharedPreferences by lazy {
        App.app.getSharedPreferences("Domini", Context.MODE_PRIVATE)
    }

    /**
     * Each access creates a new editor, so every put writes through its own editor.
     */
    @JvmStatic
    val editor: SharedPreferences.Editor
        get() = sharedPreferences.edit()

    @JvmStatic
    fun getInt(key: String, defValue: Int): Int {
        return sharedPreferences.getInt(key, defValue)
    }

    @JvmStatic
    fun getString(key: String, defValue: String): String {
        // Falls back to defValue when the stored value is null.
        return sharedPreferences.getString(key, defValue) ?: defValue
    }

    @JvmStatic
    fun putInt(key: String, value: Int) {
        // apply writes to disk asynchronously, while putIntForced uses commit, which writes
        // synchronously before it returns.
        editor.putInt(key, value).apply()
    }

    @JvmStatic
    fun putIntForced(key: String, value: Int) {
        editor.putInt(key, value).commit()
    }

    @JvmStatic
    fun putString(key: String, value: String) {
        editor.putString(key, value).apply()
    }

    // ключ для первого запуска
    const val FIRST_START_TAG = "firstrun"
    const val START_COUNT_TAG = "startcount"

    const val MORE_GAMES_CACHE_READY_TAG = "IsMoreGamesCacheReady"
    const val MORE_GAMES_UPDATES_AT_TAG = "MoreGamesUpdated_at"
    const val START_FAILED_TAG = "starfailed"

    const val NEVER_RATE_DIALOG_TAG = "never_rate_dialog"

    const val PURCHASE_COUNT_TAG = "purchase_count"
}
