/*
 * Sorts a runtime permission into one CheckPermissionResult. It combines the granted check, the
 * rationale flag and a stored first-ask flag, and reports the result through the callback before
 * returning.
 */
package com.quanevo.bfg.placeholder.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionManager {
    private fun shouldAskPermission(context: Context, permission: String): Boolean {
        val permissionCheck = ContextCompat.checkSelfPermission(context, permission)
        return permissionCheck != PackageManager.PERMISSION_GRANTED
    }

    fun checkPermission(context: Context, permission: String, completion: (CheckPermissionResult) -> Unit) {
        if (shouldAskPermission(context, permission)) {
            // This is reached only when the permission is not granted; a context that is not an
            // Activity makes this cast throw.
            val activity = context as Activity
            // The rationale flag is checked first, so it takes precedence over the stored
            // first-ask flag.
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                completion(CheckPermissionResult.PermissionPreviouslyDenied)
            } else {
                if (PermissionUtil.isFirstTimeAskingPermission(context, permission)) {
                    // Clearing the flag here means the next call without a rationale reports
                    // PermissionDisabled.
                    PermissionUtil.firstTimeAskingPermission(context, permission, false)
                    completion(CheckPermissionResult.PermissionAsk)
                } else {
                    completion(CheckPermissionResult.PermissionDisabled)
                }
            }
        } else {
            completion(CheckPermissionResult.PermissionGranted)
        }
    }
}
