/*
 * Asks Android for runtime permissions and reports the outcome through a PermissionCallback.
 * getPermissions drops the permissions already held. Each missing one then takes one of three
 * branches: rationale shown (previously denied), never asked before (tracked as a boolean key in
 * the "Permissions" SharedPreferences file), or otherwise treated as disabled, which also opens
 * the app's settings page. The host activity must forward its permission results to
 * onRequestPermissionsResult, which runs the check again with the callback stored by the latest
 * request; a later request replaces that stored callback.
 */
package com.quanevo.bfg.placeholder.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class Permission {

    /**
     * Name of the preference file; each permission string is stored as its own boolean key.
     */
    private static String m_srPrefName = "Permissions";

    /**
     * Kept so that the result forwarded later can re-run the check with the same callback.
     */
    private PermissionCallback m_Callback;
    private Activity m_Activity;

    public Permission(Activity activity){
        m_Activity = activity;
    }

    /**
     * Stores false once a permission has been asked, so later passes can tell a permanent block
     * from a first request; apply writes asynchronously.
     */
    private void firstTimeAskingPermission(String permission, boolean isFirstTime) {
        m_Activity.getSharedPreferences(m_srPrefName ,
                Context.MODE_PRIVATE)
                .edit()
                .putBoolean(permission , isFirstTime)
                .apply();

    }
    /**
     * With no stored key the default true applies, so a permission never seen before counts as a
     * first request.
     */
    private boolean isFirstTimeAskingPermission(String permission){
        return m_Activity.getSharedPreferences(m_srPrefName ,
                Context.MODE_PRIVATE).getBoolean(permission , true);

    }

    /**
     * Opens this package's system details page, where a permission the dialog no longer offers can
     * be switched on by hand.
     */
    private void openApplicationSettings() {
        Intent appSettingsIntent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + m_Activity.getPackageName()));
        startActivityForResult(m_Activity,appSettingsIntent, PERMISSION_REQUEST_CODE);
    }

    public void getPermission(String permission, PermissionCallback callback) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(permission);
        getPermissions(permissions, callback);
    }


    /**
     * The parameter shadows the field, so the next line is what stores it for
     * onRequestPermissionsResult.
     */
    public void getPermissions(ArrayList<String> permissions, PermissionCallback m_Callback) {
        this.m_Callback = m_Callback;
        ArrayList<String> permissionsMissing;
        permissionsMissing = checkPermission(permissions);
        // If nothing is missing the callback fires at once and no dialog is shown.
        if(permissionsMissing.isEmpty()) {
            m_Callback.onPermissionsGranted();
        } else {
            ArrayList<String> permissionsToRequest = new ArrayList<>();
            boolean openSettings = false;

            for (String permission : permissionsMissing) {
                // True after an earlier denial where the user did not choose to stop being asked.
                if (m_Activity.shouldShowRequestPermissionRationale(permission)) {
                    if (m_Callback.onPermissionPreviouslyDenied(permission)) {
                        permissionsToRequest.add(permission);
                    }

                } else if (isFirstTimeAskingPermission(permission)) {
                    // Marked before the request, so if the user later blocks it, the next pass
                    // sees no rationale and no first time and takes the disabled branch.
                    firstTimeAskingPermission(permission, false);
                    permissionsToRequest.add(permission);

                } else {
                    // No rationale after an earlier ask means the system will not show the dialog.
                    // The permission is still requested when the callback returns true, and
                    // settings are opened too.
                    if (m_Callback.onPermissionDisabled(permission)) {
                        permissionsToRequest.add(permission);
                        openSettings = true;
                    }
                }
            }

            // The settings page opens only once, however many permissions were disabled.
            if (openSettings) {
                openApplicationSettings();
            }

            // If every callback returned false, nothing is requested and no callback fires again.
            if (!permissionsToRequest.isEmpty()) {
                requestPermission(permissionsToRequest);
            }
        }
    }

    private ArrayList<String> checkPermission(ArrayList<String> permissions){
        ArrayList<String> permissionMissing = new ArrayList<>();
        for(String p: permissions){
            // Anything but PERMISSION_GRANTED, including a denial through app ops, counts as
            // missing.
            int result = PermissionChecker.checkSelfPermission(m_Activity, p);
            if (result != PackageManager.PERMISSION_GRANTED){
                permissionMissing.add(p);
            }
        }
        return permissionMissing;
    }

    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Only this code is recognised in onRequestPermissionsResult.
     */
    private static final int REQUEST_READ_WRITE = 200;
    private void requestPermission(ArrayList<String> permissions){
        String[] permissionsRequested = permissions.toArray(new String[0]);
        m_Activity.requestPermissions(permissionsRequested , REQUEST_READ_WRITE);

    }
    /**
     * The activity has to forward its result here. Only code 200 is handled. grantResults is
     * ignored: the requested names are checked again, so onPermissionsGranted fires only once all
     * are held, and anything still missing goes back through the branches above. Empty arrays
     * mean the request was cancelled, so nothing is checked.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case REQUEST_READ_WRITE:
                if (permissions.length == 0) break;
                ArrayList<String> permissionRequested = new ArrayList<>(Arrays.asList(permissions));
                getPermissions(permissionRequested, m_Callback);
                break;
        }

    }

    /**
     * Returns without launching when the intent is null; otherwise it writes a fixed log line and
     * starts the activity for a result.
     */
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null){
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
