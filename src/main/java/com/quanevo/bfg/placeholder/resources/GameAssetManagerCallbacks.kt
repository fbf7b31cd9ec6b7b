/*
 * Events an asset source reports while fetching game data; GameAssetsManager passes them on to its
 * caller.
 */
package com.quanevo.bfg.placeholder.resources

interface GameAssetManagerCallbacks {
    fun downloadStarted()
    fun downloadStateUpdate(percentage: Double)
    fun allAssetsDownloadComplete()
    fun oneAssetDownloadComplete()
    fun downloadCanceled()
    fun downloadFailed()
    fun downloadSkipped()

    fun gameResourcesReady()
}
