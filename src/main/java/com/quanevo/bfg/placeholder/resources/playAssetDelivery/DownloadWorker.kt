package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.app.Activity

/**
 * One way of running the asset pack requests for PlayAssetDeliveryService. Each step calls its
 * completion listener when done, or reports the error code to the service's onError.
 */
abstract class DownloadWorker {
    /** The pack names the next check asks about. */
    abstract fun addAssetList(assetNameList: ArrayList<String>)

    /** Asks the states of the packs and puts the packs still to fetch in the download list. */
    abstract fun checkAssetsProcess(onCompleteListener: () -> Unit, onErrorListener: () -> Unit)

    /** Starts the fetch of the first pack of the download list not yet downloaded. */
    abstract fun downloadAssetsStart(onCompleteListener: () -> Unit, onErrorListener: () -> Unit)

    /** Asks the user to allow the download over a mobile network. */
    abstract fun showWifiConfirmationDialog(activity: Activity)
}
