// Stand-in for the APK expansion file downloader library (not served on this machine's registries):
// expansion files are fetched from a local source folder (DownloaderService.sourceFolder) into the
// app's OBB folder, with progress and states sent to the client through Messengers.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.quanevo.cc5.R;

import java.io.File;

public class Helpers {
    /** The status text of a download state (strings of the app's resources). */
    public static int getDownloaderStringResourceIDFromState(int state) {
        // States not listed give state_unknown. The library instead maps its idle, connecting and
        // other paused states to strings of their own.
        switch (state) {
            case IDownloaderClient.STATE_DOWNLOADING: return R.string.state_downloading;
            case IDownloaderClient.STATE_COMPLETED: return R.string.state_completed;
            case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE: return R.string.state_paused_network_unavailable;
            case IDownloaderClient.STATE_FAILED_UNLICENSED: return R.string.state_failed_unlicensed;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL: return R.string.state_failed_fetching_url;
            case IDownloaderClient.STATE_FAILED_SDCARD_FULL: return R.string.state_failed_sdcard_full;
            case IDownloaderClient.STATE_FAILED_CANCELED: return R.string.state_failed_cancelled;
            case IDownloaderClient.STATE_FAILED: return R.string.state_failed;
            default: return R.string.state_unknown;
        }
    }

    /** <external storage>/Android/obb/<package>: where expansion files are saved. */
    public static String getSaveFilePath(Context context) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName();
    }

    /** The expansion files of the source folder; none when it is not set or empty. */
    public static File[] getSourceFiles() {
        File folder = DownloaderService.sourceFolder;
        File[] files = folder == null ? null : folder.listFiles(File::isFile);
        return files == null ? new File[0] : files;
    }

    /** True when the source has files and each is in the save folder with its size. */
    static boolean allFilesDelivered(Context context) {
        File[] files = getSourceFiles();
        if (files.length == 0) return false;
        for (File file : files) {
            if (!isDelivered(context, file)) return false;
        }
        return true;
    }

    public static boolean isDelivered(Context context, File sourceFile) {
        File saved = new File(getSaveFilePath(context), sourceFile.getName());
        return saved.isFile() && saved.length() == sourceFile.length();
    }
}
