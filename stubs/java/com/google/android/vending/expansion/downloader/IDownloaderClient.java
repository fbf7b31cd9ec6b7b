// Stand-in for the APK expansion file downloader library (not served on this machine's registries):
// expansion files are fetched from a local source folder (DownloaderService.sourceFolder) into the
// app's OBB folder, with progress and states sent to the client through Messengers.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** The side that shows the download: gets the service's Messenger, progress and states. */
public interface IDownloaderClient {
    /**
     * Only some of the library's states are defined here; idle, connecting and the other paused
     * states are missing.
     */
    int STATE_DOWNLOADING = 4;
    int STATE_COMPLETED = 5;
    int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
    int STATE_FAILED_UNLICENSED = 15;
    int STATE_FAILED_FETCHING_URL = 16;
    int STATE_FAILED_SDCARD_FULL = 17;
    int STATE_FAILED_CANCELED = 18;
    int STATE_FAILED = 19;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
