// Stand-in for the APK expansion file downloader library (not served on this machine's registries):
// expansion files are fetched from a local source folder (DownloaderService.sourceFolder) into the
// app's OBB folder, with progress and states sent to the client through Messengers.
package com.google.android.vending.expansion.downloader;

/**
 * This stub lacks the library's time-remaining and speed fields and its four-argument constructor.
 */
public class DownloadProgressInfo {
    /** Bytes to download in all. */
    public long mOverallTotal;
    /** Bytes downloaded so far. */
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
