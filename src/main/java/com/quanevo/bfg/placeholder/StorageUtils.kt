/*
 * Gathers storage roots from three sources in turn: the primary external storage, the
 * StorageManager volumes on Android 11 and later, and roots cut from the app's external files
 * directories. They go into an insertion-ordered set, so a root found twice appears once, at its
 * first position. It needs App.app for its context.
 */
package com.quanevo.bfg.placeholder

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import java.io.File

/**
 * Lists the device's storages (the primary shared storage first, then SD cards and USB drives),
 * each once, as their root directories.
 */
object StorageUtils {

    class StorageInfo(@JvmField val path: String)

    @JvmStatic
    fun getStorageList(): List<StorageInfo> {
        val context: Context = App.app
        val paths = LinkedHashSet<String>()

        if (isMounted(Environment.getExternalStorageState()))
            paths.add(Environment.getExternalStorageDirectory().absolutePath)

        /**
         * StorageVolume.getDirectory exists only from API 30, so older devices rely on the other
         * two sources.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
            for (volume in storageManager.storageVolumes) {
                val directory = volume.directory
                if (directory != null && isMounted(volume.state))
                    paths.add(directory.absolutePath)
            }
        }

        // The app's own files directory on each mounted storage, e.g.
        // <root>/Android/data/<package>/files, gives that storage's root.
        for (dir in context.getExternalFilesDirs(null)) {
            // getExternalFilesDirs gives null for a storage that is not available; it is skipped.
            if (dir == null) continue
            // For example, /storage/<card>/Android/data/<package>/files gives /storage/<card>; a
            // path without the marker, or with it at index 0, is kept whole.
            val appPart = dir.absolutePath.indexOf("/Android/data/")
            paths.add(if (appPart > 0) dir.absolutePath.substring(0, appPart) else dir.absolutePath)
        }

        return paths.map { StorageInfo(File(it).path) }
    }

    private fun isMounted(state: String?): Boolean =
        state == Environment.MEDIA_MOUNTED || state == Environment.MEDIA_MOUNTED_READ_ONLY
}
