package com.quanevo.bfg.placeholder.resources.googlePlayObb;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion file download service: GooglePlayObbDownloaderClient starts it when the
 * main OBB is missing and binds to it for progress and state. The downloader does the work.
 */
public class GooglePlayObbDownloaderService extends DownloaderService {
}
