// Stand-in for the APK expansion file downloader library (not served on this machine's registries):
// expansion files are fetched from a local source folder (DownloaderService.sourceFolder) into the
// app's OBB folder, with progress and states sent to the client through Messengers.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** The download service as the client sees it. */
public interface IDownloaderService {
    /** Makes the service send its progress and states to this client Messenger. */
    void onClientUpdated(Messenger clientMessenger);
}
