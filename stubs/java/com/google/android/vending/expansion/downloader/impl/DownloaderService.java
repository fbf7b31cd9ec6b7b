// Stand-in for the APK expansion file downloader library (not served on this machine's registries):
// expansion files are fetched from a local source folder (DownloaderService.sourceFolder) into the
// app's OBB folder, with progress and states sent to the client through Messengers.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A started and bound service. Once started it copies each source file not yet in the OBB folder
 * (through a ".tmp" file renamed when whole), telling the bound client the overall progress and
 * the state: DOWNLOADING, then COMPLETED; FAILED_FETCHING_URL when the source has no files,
 * PAUSED_NETWORK_UNAVAILABLE without a network (a later start tries again), FAILED_SDCARD_FULL
 * when the files do not fit, FAILED on a copy error. It stops itself when done.
 */
public abstract class DownloaderService extends Service {
    /** Where the expansion files come from (setting: system property "obb.source"); null: none. */
    public static volatile File sourceFolder = fromProperty("obb.source");

    /**
     * No abstract methods are declared, unlike the library's DownloaderService, whose subclasses
     * must give getPublicKey, getSALT and getAlarmReceiverClassName.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleMessage));
    private volatile Messenger client;
    private volatile int state = 0;
    private volatile long overallTotal = 0;
    private volatile long overallProgress = 0;
    private volatile boolean running = false;
    private volatile boolean destroyed = false;

    private static File fromProperty(String name) {
        String value = System.getProperty(name);
        return value == null || value.isEmpty() ? null : new File(value);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            Thread thread = new Thread(this::download, "obb-download");
            thread.setDaemon(true);
            thread.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private boolean handleMessage(Message message) {
        if (message.what != DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) return false;
        client = message.getData().getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER);
        // A client that connects late gets where the download stands.
        sendProgress();
        if (state != 0) sendState();
        return true;
    }

    /**
     * This stub copies local files and never fetches over HTTP. The library checks the license and
     * then downloads from Google Play.
     */
    private void download() {
        File[] sources = Helpers.getSourceFiles();
        if (sources.length == 0) {
            finish(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            return;
        }
        // Any active connection is enough here. The library also pauses for Wi-Fi-only settings
        // and for roaming.
        if (!isConnected()) {
            finish(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
            return;
        }
        File folder = new File(Helpers.getSaveFilePath(this));
        List<File> needed = new ArrayList<>();
        long total = 0;
        for (File source : sources) {
            if (!Helpers.isDelivered(this, source)) {
                needed.add(source);
                total += source.length();
            }
        }
        folder.mkdirs();
        if (folder.getUsableSpace() < total) {
            finish(IDownloaderClient.STATE_FAILED_SDCARD_FULL);
            return;
        }
        overallTotal = total;
        overallProgress = 0;
        setState(IDownloaderClient.STATE_DOWNLOADING);
        sendProgress();
        for (File source : needed) {
            File target = new File(folder, source.getName());
            File part = new File(folder, source.getName() + ".tmp");
            try {
                copy(source, part);
                if (!part.renameTo(target)) throw new IOException("cannot move " + part + " to " + target);
            } catch (IOException e) {
                part.delete();
                if (!destroyed) finish(IDownloaderClient.STATE_FAILED);
                return;
            }
        }
        finish(IDownloaderClient.STATE_COMPLETED);
    }

    private void copy(File from, File to) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int read;
            while ((read = in.read(buffer)) > 0) {
                if (destroyed) throw new InterruptedIOException("service destroyed");
                out.write(buffer, 0, read);
                overallProgress += read;
                sendProgress();
            }
        }
    }

    private void finish(int finalState) {
        setState(finalState);
        running = false;
        mainHandler.post(this::stopSelf);
    }

    private void setState(int newState) {
        state = newState;
        sendState();
    }

    private void sendState() {
        send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
    }

    private void sendProgress() {
        // Nothing to report without bytes to download (the client divides by the total).
        if (overallTotal <= 0) return;
        Message message = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
        Bundle data = new Bundle();
        data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_TOTAL, overallTotal);
        data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_PROGRESS, overallProgress);
        message.setData(data);
        send(message);
    }

    private void send(Message message) {
        Messenger target = client;
        if (target == null) return;
        try {
            target.send(message);
        } catch (RemoteException e) {
            client = null;
        }
    }

    private boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
