/*
 * Hooks a Permission request calls; true from either boolean method re-requests that permission.
 */
package com.quanevo.bfg.placeholder.permission;

public interface PermissionCallback {
    void onPermissionsGranted();
    boolean onPermissionPreviouslyDenied(String permission);
    boolean onPermissionDisabled(String permission);
}
