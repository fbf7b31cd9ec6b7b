/*
 * Keeps one asset pack's name, status and byte counts, refreshed from each AssetPackState the
 * download list passes on; once the pack is COMPLETED it ignores later states.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.model.AssetPackStatus

/**
 * One asset pack of the download list: its name, status and byte counts.
 */
class AssetObject(state: AssetPackState) {
    val name: String = state.name()
    /**
     * UNKNOWN only until init runs update with the constructor's state.
     */
    private var status: Int = AssetPackStatus.UNKNOWN
    var bytesDownloaded: Long = 0
        private set
    var totalBytes: Long = 0
        private set

    init {
        update(state)
    }

    /**
     * A downloaded pack stays downloaded: a fetch's answer that arrives after the pack's
     * completion does not take it back.
     */
    fun update(state: AssetPackState) {
        // E.g. a PENDING state arriving after COMPLETED is dropped here, so the pack's progress
        // does not fall back.
        if (isDownloaded()) return
        status = state.status()
        // A state that does not know the size keeps the size known before.
        if (state.totalBytesToDownload() > 0) {
            totalBytes = state.totalBytesToDownload()
        }
        // A completed pack counts whole, whatever the last progress said.
        bytesDownloaded = if (isDownloaded()) totalBytes else state.bytesDownloaded()
    }

    /**
     * Any status but COMPLETED, FAILED or CANCELED included, counts as not downloaded.
     */
    fun isDownloaded(): Boolean = status == AssetPackStatus.COMPLETED
}
