/*
 * Tracks the asset packs still to fetch and computes progress from their summed byte counts. add
 * fills the list from check results, and updateState passes later states to the matching
 * AssetObject. All methods hold the list's reentrant lock, so updateStates and onDownloadComplete
 * can call updateState inside it.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import com.google.android.play.core.assetpacks.AssetPackState

/**
 * The asset packs to fetch, in the order they were added, with their states. The workers fill it
 * from the main thread while the service's timer thread reads it, so every access is synchronized.
 */
class DownloadAssetsList {
    private val assets = ArrayList<AssetObject>()

    /**
     * A pack already in the list takes the new state. A new pack is added only when it is not
     * downloaded yet, so a check that finds every pack installed leaves the list empty.
     */
    @Synchronized
    fun add(assetObject: AssetObject) {
        val index = assets.indexOfFirst { it.name == assetObject.name }
        if (index >= 0) {
            // The stored object is replaced, not updated, so the new state's status and sizes are
            // taken as they are.
            assets[index] = assetObject
        } else if (!assetObject.isDownloaded()) {
            assets.add(assetObject)
        }
    }

    @Synchronized
    fun isEmpty(): Boolean = assets.isEmpty()

    /** Names of all packs in the list. */
    @Synchronized
    fun getList(): List<String> = assets.map { it.name }

    /** The first pack not downloaded yet, as a list of one name; empty when all are downloaded. */
    @Synchronized
    fun getFirstUndownloadedAsList(): List<String> =
        assets.firstOrNull { !it.isDownloaded() }?.let { listOf(it.name) } ?: emptyList()

    @Synchronized
    fun updateState(state: AssetPackState) {
        // A state for a pack not in the list, such as one that add skipped as installed, is
        // ignored.
        assets.firstOrNull { it.name == state.name() }?.update(state)
    }

    @Synchronized
    fun updateStates(states: Map<String, AssetPackState>) {
        states.values.forEach { updateState(it) }
    }

    @Synchronized
    fun onDownloadComplete(state: AssetPackState) {
        updateState(state)
    }

    /** Downloaded bytes of all packs in the list as a percentage of their total bytes (0..100). */
    @Synchronized
    fun getDownloadedSizePercentage(): Double {
        val total = assets.sumOf { it.totalBytes }
        // An empty list or unknown sizes give 0 rather than a NaN from dividing by zero.
        if (total <= 0L) return 0.0
        val downloaded = assets.sumOf { it.bytesDownloaded }
        // E.g. 30 of 120 MB downloaded gives 25.0; the clamp keeps the result at most 100 when the
        // counts exceed the totals.
        return (downloaded * 100.0 / total).coerceIn(0.0, 100.0)
    }

    /** True when every pack in the list is downloaded. */
    @Synchronized
    fun getDownloadComplete(): Boolean = assets.all { it.isDownloaded() }
}
