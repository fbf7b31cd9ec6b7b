// Stand-in for the Play Asset Delivery SDK (not served on this machine's registries): packs are
// fetched from a local source folder (LocalAssetPackManager.sourceFolder) into the app's storage.
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The "store" side: a pack named N is the folder sourceFolder/N. Fetching copies it into
 * filesDir/assetpacks/N/assets (through a ".part" folder renamed when whole), reporting PENDING,
 * DOWNLOADING (bytes) and COMPLETED to the listeners on the main thread, one pack at a time; a
 * fetch's answer comes before its download's progress.
 * A pack missing from the source FAILs with PACK_UNAVAILABLE; requests without a network fail
 * with NETWORK_ERROR; on a mobile network a pack bigger than cellularLimitBytes waits for Wi-Fi
 * until the user allows the mobile download.
 */
public class LocalAssetPackManager implements AssetPackManager {
    /** Where the packs come from (setting: system property "assetpacks.source"); null: none. */
    public static volatile File sourceFolder = fromProperty("assetpacks.source");
    /** Bigger packs wait for Wi-Fi on a mobile network. */
    public static volatile long cellularLimitBytes = 150L * 1024 * 1024;

    private static final int BUFFER_SIZE = 64 * 1024;

    final Context context;
    private final File storage;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "asset-pack-download");
        thread.setDaemon(true);
        return thread;
    });
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    /** Last state of each pack this manager has worked on (guarded by this). */
    private final Map<String, AssetPackState> states = new HashMap<>();
    /** Each fetch or cancel of a pack starts a new run; a download goes on only in its own run. */
    private final Map<String, Integer> runs = new HashMap<>();
    private boolean cellularAllowed = false;

    LocalAssetPackManager(Context context) {
        this.context = context;
        this.storage = new File(context.getFilesDir(), "assetpacks");
    }

    private static File fromProperty(String name) {
        String value = System.getProperty(name);
        return value == null || value.isEmpty() ? null : new File(value);
    }

    @Override
    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public AssetPackLocation getPackLocation(String packName) {
        File assets = new File(new File(storage, packName), "assets");
        return assets.isDirectory() ? new AssetPackLocation(assets.getPath()) : null;
    }

    @Override
    public Map<String, AssetPackLocation> getPackLocations() {
        Map<String, AssetPackLocation> locations = new TreeMap<>();
        File[] packs = storage.listFiles();
        if (packs != null) {
            for (File pack : packs) {
                if (pack.getName().endsWith(".part")) continue;
                AssetPackLocation location = getPackLocation(pack.getName());
                if (location != null) locations.put(pack.getName(), location);
            }
        }
        return locations;
    }

    @Override
    public synchronized Task<AssetPackStates> getPackStates(List<String> packNames) {
        if (!isConnected()) {
            return Tasks.forException(new AssetPackException(AssetPackErrorCode.NETWORK_ERROR));
        }
        Map<String, AssetPackState> result = new LinkedHashMap<>();
        for (String name : packNames) {
            result.put(name, currentState(name));
        }
        return Tasks.forResult(new AssetPackStates(result));
    }

    @Override
    public synchronized Task<AssetPackStates> fetch(List<String> packNames) {
        if (!isConnected()) {
            return Tasks.forException(new AssetPackException(AssetPackErrorCode.NETWORK_ERROR));
        }
        Map<String, AssetPackState> result = new LinkedHashMap<>();
        for (String name : packNames) {
            AssetPackState state = currentState(name);
            if (state.status() == AssetPackStatus.COMPLETED) {
                notifyListeners(state);
            } else if (!isActive(state.status())) {
                state = record(name, AssetPackStatus.PENDING, AssetPackErrorCode.NO_ERROR, 0, state.totalBytesToDownload());
                int run = newRun(name);
                // As in the store, the answer comes before the progress: the download starts two
                // turns of the main thread later, after the answer's listener and what it resumes.
                mainHandler.post(() -> mainHandler.post(() -> executor.execute(() -> download(name, run))));
            }
            result.put(name, state);
        }
        return Tasks.forResult(new AssetPackStates(result));
    }

    /** Stops the packs' downloads; the caller gets the CANCELED states, listeners hear nothing. */
    @Override
    public synchronized AssetPackStates cancel(List<String> packNames) {
        Map<String, AssetPackState> result = new LinkedHashMap<>();
        for (String name : packNames) {
            AssetPackState state = currentState(name);
            if (isActive(state.status())) {
                newRun(name);
                state = new AssetPackState(name, AssetPackStatus.CANCELED, AssetPackErrorCode.NO_ERROR, 0, state.totalBytesToDownload());
                states.put(name, state);
            }
            result.put(name, state);
        }
        return new AssetPackStates(result);
    }

    /** Test hook: the user cancels the pack's download in the store; listeners get CANCELED. */
    public synchronized void cancelByUser(String packName) {
        AssetPackState state = currentState(packName);
        if (isActive(state.status())) {
            newRun(packName);
            AssetPackState canceledState = new AssetPackState(packName, AssetPackStatus.CANCELED, AssetPackErrorCode.NO_ERROR, 0, state.totalBytesToDownload());
            states.put(packName, canceledState);
            notifyListeners(canceledState);
        }
    }

    @Override
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        TaskCompletionSource<Integer> result = new TaskCompletionSource<>();
        // A plain AlertDialog with fixed English text is built here in place of the store's own
        // confirmation screen.
        mainHandler.post(() -> new AlertDialog.Builder(activity)
                .setTitle("Download over mobile network")
                .setMessage("The game files are large. Download them over the mobile network?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    allowCellularDownload();
                    result.trySetResult(Activity.RESULT_OK);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.trySetResult(Activity.RESULT_CANCELED))
                .setOnCancelListener(dialog -> result.trySetResult(Activity.RESULT_CANCELED))
                .show());
        return result.getTask();
    }

    private synchronized void allowCellularDownload() {
        cellularAllowed = true;
        for (AssetPackState state : states.values().toArray(new AssetPackState[0])) {
            if (state.status() == AssetPackStatus.WAITING_FOR_WIFI) {
                String name = state.name();
                record(name, AssetPackStatus.PENDING, AssetPackErrorCode.NO_ERROR, 0, state.totalBytesToDownload());
                int run = newRun(name);
                executor.execute(() -> download(name, run));
            }
        }
    }

    // --------------------------------------------------------------------------------------- //

    private static boolean isActive(int status) {
        return status == AssetPackStatus.PENDING || status == AssetPackStatus.DOWNLOADING
                || status == AssetPackStatus.TRANSFERRING || status == AssetPackStatus.WAITING_FOR_WIFI;
    }

    private AssetPackState currentState(String name) {
        File installed = new File(new File(storage, name), "assets");
        if (installed.isDirectory()) {
            long size = sizeOf(installed);
            return new AssetPackState(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, size, size);
        }
        AssetPackState known = states.get(name);
        if (known != null && known.status() != AssetPackStatus.COMPLETED) return known;
        File source = sourceOf(name);
        long size = source != null ? sizeOf(source) : 0;
        return new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, AssetPackErrorCode.NO_ERROR, 0, size);
    }

    private static File sourceOf(String name) {
        File folder = sourceFolder;
        if (folder == null) return null;
        File source = new File(folder, name);
        return source.isDirectory() ? source : null;
    }

    private synchronized int newRun(String name) {
        return runs.merge(name, 1, Integer::sum);
    }

    private synchronized boolean isCurrent(String name, int run) {
        Integer current = runs.get(name);
        return current != null && current == run;
    }

    /** Stores and reports a state of a run; false (nothing stored) once the run is canceled. */
    private synchronized boolean report(String name, int run, int status, int errorCode, long bytes, long total) {
        if (!isCurrent(name, run)) return false;
        record(name, status, errorCode, bytes, total);
        return true;
    }

    private AssetPackState record(String name, int status, int errorCode, long bytes, long total) {
        AssetPackState state = new AssetPackState(name, status, errorCode, bytes, total);
        states.put(name, state);
        notifyListeners(state);
        return state;
    }

    private void notifyListeners(AssetPackState state) {
        mainHandler.post(() -> {
            for (AssetPackStateUpdateListener listener : listeners) {
                listener.onStateUpdate(state);
            }
        });
    }

    /** Runs on the download thread. */
    private void download(String name, int run) {
        if (!isCurrent(name, run)) return;
        File source = sourceOf(name);
        if (source == null) {
            report(name, run, AssetPackStatus.FAILED, AssetPackErrorCode.PACK_UNAVAILABLE, 0, 0);
            return;
        }
        long total = sizeOf(source);
        synchronized (this) {
            if (isCellular() && total > cellularLimitBytes && !cellularAllowed) {
                report(name, run, AssetPackStatus.WAITING_FOR_WIFI, AssetPackErrorCode.NO_ERROR, 0, total);
                return;
            }
        }
        File part = new File(storage, name + ".part");
        long[] copied = {0};
        try {
            deleteTree(part);
            if (!report(name, run, AssetPackStatus.DOWNLOADING, AssetPackErrorCode.NO_ERROR, 0, total)) {
                throw new InterruptedIOException("canceled");
            }
            copyTree(source, new File(part, "assets"), name, run, total, copied);
            synchronized (this) {
                if (!isCurrent(name, run)) throw new InterruptedIOException("canceled");
                File target = new File(storage, name);
                deleteTree(target);
                if (!part.renameTo(target)) throw new IOException("cannot move " + part + " to " + target);
                // Goes straight from DOWNLOADING to COMPLETED; the real manager also reports
                // TRANSFERRING while it moves the pack into app storage.
                report(name, run, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, total, total);
            }
        } catch (IOException e) {
            deleteTree(part);
            report(name, run, AssetPackStatus.FAILED, AssetPackErrorCode.INTERNAL_ERROR, copied[0], total);
        }
    }

    private void copyTree(File from, File to, String name, int run, long total, long[] copied) throws IOException {
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) throw new IOException("cannot create " + to);
            File[] children = from.listFiles();
            if (children == null) throw new IOException("cannot list " + from);
            for (File child : children) {
                copyTree(child, new File(to, child.getName()), name, run, total, copied);
            }
            return;
        }
        byte[] buffer = new byte[BUFFER_SIZE];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                copied[0] += read;
                if (!report(name, run, AssetPackStatus.DOWNLOADING, AssetPackErrorCode.NO_ERROR, copied[0], total)) {
                    throw new InterruptedIOException("canceled");
                }
            }
        }
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        file.delete();
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private boolean isConnected() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected();
    }

    private boolean isCellular() {
        NetworkInfo network = activeNetwork();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
