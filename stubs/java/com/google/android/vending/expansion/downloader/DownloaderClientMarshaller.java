// Stand-in for the APK expansion file downloader library (not served on this machine's registries):
// expansion files are fetched from a local source folder (DownloaderService.sourceFolder) into the
// app's OBB folder, with progress and states sent to the client through Messengers.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

/** Messages from the service to the client, and the client's start and connection. */
public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 1;
    public static final int MSG_ONDOWNLOADPROGRESS = 2;
    public static final String PARAM_OVERALL_TOTAL = "overallTotal";
    public static final String PARAM_OVERALL_PROGRESS = "overallProgress";

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    /**
     * Starts the service when an expansion file of the source is not on the device yet (or the
     * source has none, which the service then reports as a failure).
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        // This stub ignores the pending intent and makes no license check, unlike the library.
        // Whether to download is judged only by comparing the source folder's files with the OBB
        // folder.
        if (Helpers.allFilesDelivered(context)) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
        return new Stub(client, serviceClass);
    }

    private static class Stub implements IStub {
        private final IDownloaderClient client;
        private final Class<?> serviceClass;
        private boolean bound = false;

        private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
            switch (message.what) {
                case MSG_ONDOWNLOADSTATE_CHANGED:
                    Stub.this.client.onDownloadStateChanged(message.arg1);
                    return true;
                case MSG_ONDOWNLOADPROGRESS:
                    Stub.this.client.onDownloadProgress(new DownloadProgressInfo(
                            message.getData().getLong(PARAM_OVERALL_TOTAL),
                            message.getData().getLong(PARAM_OVERALL_PROGRESS)));
                    return true;
                default:
                    return false;
            }
        }));

        private final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    client.onServiceConnected(new Messenger(service));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Stub(IDownloaderClient client, Class<?> serviceClass) {
            this.client = client;
            this.serviceClass = serviceClass;
        }

        @Override
        public Messenger getMessenger() {
            return messenger;
        }

        @Override
        public void connect(Context context) {
            if (!bound) {
                bound = context.bindService(new Intent(context, serviceClass), connection, 0);
            }
        }

        @Override
        public void disconnect(Context context) {
            if (bound) {
                context.unbindService(connection);
                bound = false;
            }
        }
    }
}
