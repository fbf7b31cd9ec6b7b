/*
 * Keeps one boolean per permission name in the private "preference" shared-preferences file. A
 * permission that was never stored reads as true, meaning it has not been asked yet.
 */
package com.quanevo.bfg.placeholder.permission

import android.content.Context

object PermissionUtil {
    private const val PREFS_FILE_NAME = "preference"

    fun firstTimeAskingPermission(context: Context, permission: String, isFirstTime: Boolean) {
        context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(permission, isFirstTime).apply()
    }

    fun isFirstTimeAskingPermission(context: Context, permission: String): Boolean {
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).getBoolean(permission, true)
    }

}
