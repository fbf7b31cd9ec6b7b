/*
 * Requests a Galaxy Store in-app review through broadcasts. startRateDialog first checks that the
 * Galaxy Store app declares a positive review metadata value and that this package resolves. It
 * then registers a receiver for the store's authority reply before sending the authority request.
 * When the reply grants authority with no error code, the deeplink it carries is opened in the
 * Galaxy Store.
 */
package com.quanevo.bfg.placeholder.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.quanevo.bfg.placeholder.App;

public class GalaxyStoreReviewDialog implements RateDialogInterface {
    private final String m_PackageName;
    private final String TAG;
    public GalaxyStoreReviewDialog() {
        m_PackageName = App.app.getPackageName();
        TAG = "Galaxy Store Review";
    }

    /**
     * Both checks must pass, and the first one that fails ends the check early.
     */
    private boolean isAllConditionsPassed(){
        if(!isGalaxyStoreVersionCorrect()){
            return false;
        }
        if(!isPackageInstalled()){
            return false;
        }
        return true;
    }

    public boolean isGalaxyStoreVersionCorrect(){
        PackageManager pm = App.app.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // Throws NameNotFoundException when the Galaxy Store app is not installed, which
            // counts as a failed version check.
            appInfo = pm.getApplicationInfo("com.sec.android.app.samsungapps", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, " Galaxy Store version is not correct");
            return false;
        }
        // The metadata int must be above 0; a missing key reads as 0 and fails.
        int remoteLibraryVersion = appInfo.metaData.getInt("com.sec.android.app.samsungapps.review.inappReview", 0);
        return remoteLibraryVersion > 0;
    }
    public boolean isPackageInstalled(){
        try {
            PackageManager pm = App.app.getPackageManager();
            // Looks up the package named by m_PackageName, which the constructor takes from this
            // app's own package.
            pm.getPackageInfo(m_PackageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, " package is not install");
        }
        return false;
    }
    private void CheckAuthorityRequest(){
        // Nothing comes back from this call; the reply arrives as a separate broadcast caught by
        // the receiver from CheckAuthorityResponse.
        Intent checkAuthorityIntent = new Intent("com.sec.android.app.samsungapps.REQUEST_INAPP_REVIEW_AUTHORITY");
        checkAuthorityIntent.setPackage("com.sec.android.app.samsungapps");
        checkAuthorityIntent.putExtra("callerPackage", m_PackageName);
        App.app.sendBroadcast(checkAuthorityIntent);
    }
    private void CheckAuthorityResponse(){
        IntentFilter checkAuthorityFilter = new IntentFilter();
        checkAuthorityFilter.addAction("com.sec.android.app.samsungapps.RESPONSE_INAPP_REVIEW_AUTHORITY");

        BroadcastReceiver checkAuthorityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as no authority.
                boolean hasAuthority = intent.getBooleanExtra("hasAuthority", false);
                String deeplinkUri = "";

                if (!hasAuthority) {
                    Log.d(TAG, " user don't have authority to write review");
                } else {
                    // check if there is an error
                    int errorCode = intent.getIntExtra("errorCode", 0);

                    // A positive code is only logged; zero or a missing code leads to opening the
                    // deeplink.
                    if (errorCode > 0) {
                        Log.d(TAG, "hasAuthority : "+
                                "\r\nErrorCode : " + errorCode);
                    } else {
                        deeplinkUri = intent.getStringExtra("deeplinkUri");
                        //user have authority. show GalaxyApps Review WriteDialog
                        OpenReviewDialog(deeplinkUri);
                    }

                }
            }
        };
        // The answer comes from the Galaxy Store app, so the receiver is exported (required from API 34).
        ContextCompat.registerReceiver(App.app, checkAuthorityReceiver, checkAuthorityFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    private void OpenReviewDialog(String deeplinkUri){
        Intent reviewWriteIntent = new Intent();
        reviewWriteIntent.setData(Uri.parse(deeplinkUri));
        // Any app can send the response, so the link opens in the Galaxy Store only.
        reviewWriteIntent.setPackage("com.sec.android.app.samsungapps");
        // Started from the application context, so a new task is required
        reviewWriteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        App.app.startActivity(reviewWriteIntent);
    }

    @Override
    public void startRateDialog() {

        if(!isAllConditionsPassed()){
            Log.d(TAG, " user does not have authority");
            return;
        }
        // The receiver is registered before the request goes out, so a fast reply is not missed.
        CheckAuthorityResponse();
        CheckAuthorityRequest();
    }
}
