/*
 * Makes sure the game's main expansion (OBB) file is present and readable, then reports
 * gameResourcesReady to the callbacks. onCreate looks for the file at the path CallJava gives. If
 * the file is there but cannot be opened, it asks for READ_EXTERNAL_STORAGE; if it is missing, it
 * asks for WRITE_EXTERNAL_STORAGE and then starts the Play expansion downloader service. During a
 * download, a stub connected in onStart/onResume and disconnected in onStop relays progress and
 * state into a progress dialog. Completion reports readiness, while failure shows an error dialog
 * whose button ends the process. The host activity must forward its lifecycle calls and permission
 * results here.
 */
package com.quanevo.bfg.placeholder.resources.googlePlayObb;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.os.Process;
import android.util.Log;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.helpers.helperFuncs;
import com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava.CallJava;
import com.quanevo.bfg.placeholder.permission.Permission;
import com.quanevo.bfg.placeholder.permission.PermissionCallback;
import com.quanevo.bfg.placeholder.resources.AssetService;
import com.quanevo.bfg.placeholder.resources.GameAssetManagerCallbacks;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class GooglePlayObbDownloaderClient extends AssetService implements IDownloaderClient {
    private static final String EXP_PATH = "/Android/obb/";
    private static final String LOG_TAG = "ObbDownloaderClient";

    /**
     * Used as the context for dialogs, intents, the stub connection and permission requests.
     */
    private final Activity m_activity;
    private final GameAssetManagerCallbacks m_callbacks;

    /**
     * Checks only that a file exists at the path; whether it can be read is tested separately.
     */
    boolean expansionFilesDelivered() {
        String fileName = CallJava.getExternalResourcesPathMainObb();
        Log.v(LOG_TAG, "GooglePlayObbDownloaderClient looking for: " + fileName);
        if (helperFuncs.checkIfFileExist(fileName)) {
            Log.v(LOG_TAG, "Main OBB: " + fileName + " found");
            return true;
        }
        Log.v(LOG_TAG, "Main OBB: " + fileName + " NOT found");
        return false;
    }

    // The main OBB counts as readable if it can be opened for reading
    boolean checkExpansionFilesReadPermission(){
        String filePath = CallJava.getExternalResourcesPathMainObb();
        File file = new File(filePath);
        // Opening is the whole test and nothing is read; try-with-resources closes the reader at
        // once.
        try (BufferedReader buffreader = new BufferedReader(new FileReader(file)))
        {
            return true;
        }
        catch (IOException exc)
        {

        }
        // A denied or failed open throws FileNotFoundException, which is an IOException, so it
        // ends up here as false.
        return false;
    }

    /**
     * Created only when a download is really needed; while it is null, the lifecycle methods do
     * nothing.
     */
    private IStub mDownloaderClientStub;

    /**
     * Set once the service answers in onServiceConnected.
     */
    private IDownloaderService mRemoteService;
    private ProgressDialog mProgressDialog;
    /**
     * Its results arrive through this class's onRequestPermissionsResult.
     */
    private final Permission m_permissionManager;

    public GooglePlayObbDownloaderClient(Activity activity, GameAssetManagerCallbacks callbacks) {
        m_activity = activity;
        m_callbacks = callbacks;
        m_permissionManager = new Permission(activity);
    }

    /**
     * File present and readable leads to ready at once; present but unreadable leads to a
     * read-permission request; absent leads to a write-permission request and a download.
     */
    public void onCreate() {
        if (expansionFilesDelivered()) {
            if(!checkExpansionFilesReadPermission()){
                m_permissionManager.getPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        m_callbacks.gameResourcesReady();
                    }

                    @Override
                    public boolean onPermissionPreviouslyDenied(String permission) {
                        // Returning true asks again after the toast; in the disabled case
                        // Permission also opens app settings.
                        helperFuncs.showLongToast(String.format("You must enable %s permission to play the game", permission));
                        return true;

                    }

                    @Override
                    public boolean onPermissionDisabled(String permission) {
                        helperFuncs.showLongToast(String.format("You must enable %s permission to play the game", permission));
                        return true;
                    }
                });
            }else {
                m_callbacks.gameResourcesReady();
            }
        } else {
            prepareDownloading();
        }
    }

    /**
     * Describes an expected expansion file: whether it is the main one, its version and its size
     * in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * One entry: the main file, version 1, 172667765 bytes.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    1, // the file version
                    172667765L // the length of the file in bytes
            )};

    /**
     * Downloading writes to shared storage, so the download starts only from the granted callback.
     */
    private void prepareDownloading(){
        m_permissionManager.getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                Log.v(LOG_TAG, "Permissions granted. Starting download");
                startDownloading();
            }

            @Override
            public boolean onPermissionPreviouslyDenied(String permission) {
                Log.v(LOG_TAG, "Permission: onPermissionPreviouslyDenied");
                helperFuncs.showLongToast(String.format("You must enable %s permission to play the game", permission));
                return true;
            }

            @Override
            public boolean onPermissionDisabled(String permission) {
                Log.v(LOG_TAG, "Permission: onPermissionDisabled");
                helperFuncs.showLongToast(String.format("You must enable %s permission to play the game", permission));
                return true;
            }
        });
    }
    /**
     * The downloader's notification needs an intent that brings this activity back.
     */
    private void startDownloading() {
        try {
            Intent intent = m_activity.getIntent();
            Intent notifierIntent = new Intent(m_activity, m_activity.getClass());
            // CLEAR_TOP with NEW_TASK brings back the existing activity instance instead of
            // stacking a new one.
            notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Copies the launch action and categories so the notification reopens the activity the
            // way it was first started.
            notifierIntent.setAction(intent.getAction());
            if (intent.getCategories() != null) {
                for (String category : intent.getCategories()) {
                    notifierIntent.addCategory(category);
                }
            }
            // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions; the
            // request code is 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(m_activity, 0, notifierIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            Log.v(LOG_TAG, "Start the download service");
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(m_activity, pendingIntent,
                    GooglePlayObbDownloaderService.class);
            // The result tells whether the service was started or nothing needed downloading; only
            // a started download gets the stub and dialog.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                Log.v(LOG_TAG, "initialize activity to show progress");

                // The stub receives service messages only after connect in onStart/onResume.
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
                        GooglePlayObbDownloaderService.class);
                mProgressDialog = new ProgressDialog(m_activity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMessage("Downloading assets...");
                // Not cancellable, so the dialog stays up until completion or a failure dialog.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

            } else {
                Log.v(LOG_TAG, "No download required");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The activity's permission results: those naming the storage permissions asked here go on to
     * this client's Permission, which runs the callback given with the request.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> names = Arrays.asList(permissions);
        // Results for other permissions are ignored, so requests made elsewhere are not re-run
        // here.
        if (names.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || names.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            m_permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart(){
        // onStart and onResume both connect, so returning to the activity reattaches the stub.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(m_activity);
        }
    }

    @Override
    public void onResume() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(m_activity);
        }
    }

    @Override
    public void onStop() {
        if (null != mDownloaderClientStub) {
            // Disconnects while the activity is stopped; updates resume after the next connect.
            mDownloaderClientStub.disconnect(m_activity);
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Hands the stub's messenger to the service so that progress and state changes are sent
        // back to this client.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Multiplies before dividing in long, so whole percentages survive: 50000000 of 172667765
        // bytes gives 5000000000 / 172667765 = 28.
        long progressValue= progress.mOverallProgress*100/progress.mOverallTotal;
        Log.v(LOG_TAG, "DownloadProgress:"+Long.toString(progressValue)+"%");
        mProgressDialog.setProgress((int) progressValue);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // The application context turns the downloader's state into a readable resource string for
        // the log and the error dialog.
        Context context=App.app;
        String stringStatus=context.getString(Helpers.getDownloaderStringResourceIDFromState(newState));
        Log.v(LOG_TAG, "DownloadStateChanged : "+stringStatus);

        switch (newState) {
            case IDownloaderClient.STATE_DOWNLOADING:
                Log.v(LOG_TAG, "Downloading...");
                break;

            // Every failure state shares one dialog; its only button dismisses the progress dialog
            // and ends the process.
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                AlertDialog.Builder dlgAlert;
                dlgAlert  = new AlertDialog.Builder(m_activity);
                dlgAlert.setTitle("Error");
                dlgAlert.setMessage(stringStatus);
                dlgAlert.setNeutralButton("close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressDialog.dismiss();
                        // Kills its own process by pid, then calls System.exit.
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }
                });
                dlgAlert.show();

                break;

            // Ends the same way as finding the file already present: the dialog closes and the
            // callbacks hear that resources are ready.
            case IDownloaderClient.STATE_COMPLETED:
                mProgressDialog.setMessage("preparing_assets");
                mProgressDialog.dismiss();
                m_callbacks.gameResourcesReady();
                break;
            // Other states, such as connecting or paused, are only logged above.
            default:
                break;
        }
    }
}
