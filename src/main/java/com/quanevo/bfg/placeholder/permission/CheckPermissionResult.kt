/*
 * Outcomes that PermissionManager.checkPermission passes to its completion callback.
 */
package com.quanevo.bfg.placeholder.permission

enum class CheckPermissionResult {
    PermissionAsk,
    PermissionPreviouslyDenied,
    PermissionDisabled,
    PermissionGranted
}
