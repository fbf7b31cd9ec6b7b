/*
 * Drives the download of the fast-follow asset packs through the Play Asset Delivery
 * AssetPackManager and reports progress to the game through GameAssetManagerCallbacks. checkAssets
 * returns early if every pack already has a location. Otherwise it starts a Timer whose ticks
 * dispatch on the shared currentServiceState to check, start, restart or finish. The registered
 * pack-state listener feeds progress into downloadAssetList, the notification and the callbacks,
 * and it moves the state machine on. Failure, unknown and not-installed states, and a cancel
 * during a download, end in an alert whose button kills the process.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.app.Activity
import android.app.AlertDialog
import android.os.Process
import android.util.Log
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.quanevo.bfg.placeholder.resources.AssetService
import com.quanevo.bfg.placeholder.resources.GameAssetManagerCallbacks
import com.quanevo.cc5.R
import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.model.AssetPackErrorCode
import com.google.android.play.core.assetpacks.model.AssetPackStatus
import java.util.Timer
import java.util.TimerTask
import kotlin.system.exitProcess

/**
 *
 * This class wraps all operation over Play Asset Delivery library
 */
class PlayAssetDeliveryService(
    private val activity: Activity,
    private val callbacks: GameAssetManagerCallbacks) : AssetService()
{
    /**
     * The timer tick does nothing in CHECK_START and DOWNLOAD_PROCESS. In those states the app
     * waits for the worker or for listener events to set the next state.
     */
    enum class ServiceStates {
        CHECK_START, CHECK_PROCESS, DOWNLOAD_START, DOWNLOAD_PROCESS, COMPLETE, RESTART
    }

    private val LOG_TAG = this.javaClass.simpleName
    /**
     * Limits the network-error toast to once, until onResume or onUIEnable re-arms it.
     */
    private var showNetworkError: Boolean = true

    private var assetPackManager: AssetPackManager =
        AssetPackManagerFactory.getInstance(App.app)

    /**
     * This list is shared with the worker, which fills it during the check, and the listener
     * handlers record each pack's progress and completion in it.
     */
    private val downloadAssetList = DownloadAssetsList()
    private val notification: DownloadNotification = DownloadNotification(App.app)
    private val serviceInnerTimer = Timer()
    private var assetNameList: ArrayList<String> = ArrayList<String>()
    private var inBackground = true

    private var fastFollowAssetList: List<String> = listOf(
        FAST_FOLLOW_ASSET_PACK_0,
        FAST_FOLLOW_ASSET_PACK_1,
        FAST_FOLLOW_ASSET_PACK_2,
        FAST_FOLLOW_ASSET_PACK_3
    )

    /**
     * Begins as a background worker; restartDownload swaps in a ForegroundDownloadWorker over the
     * same lists. Both workers report errors to onError.
     */
    private var worker: DownloadWorker = BackgroundDownloadWorker(
        assetPackManager,
        downloadAssetList,
        assetNameList,
        ::onError
    )
    // ------------------------------------------------------------------------------------------ //

    companion object {
        // The first tick runs 100 ms after scheduling, then every 3000 ms.
        private const val TIMER_START_DELAY = 100L
        private const val TIMER_CHANGE_PERIOD = 3000L

        // State lives in the companion, so all instances share it. The timer thread and the main
        // thread both read and set it.
        @Volatile private var lastServiceState = ServiceStates.CHECK_START
        @Volatile private var currentServiceState = ServiceStates.CHECK_START
        // Synchronized, so the previous and current states change together. downloadAssetsStart
        // uses lastServiceState to roll back when the worker reports an error.
        @Synchronized private fun setCurrentServiceState(state: ServiceStates) {
            lastServiceState = currentServiceState
            currentServiceState = state
        }

        private const val FAST_FOLLOW_ASSET_PACK_0  = "fast_follow_asset_pack0"
        private const val FAST_FOLLOW_ASSET_PACK_1  = "fast_follow_asset_pack1"
        private const val FAST_FOLLOW_ASSET_PACK_2  = "fast_follow_asset_pack2"
        private const val FAST_FOLLOW_ASSET_PACK_3  = "fast_follow_asset_pack3"
    }
    // ------------------------------------------------------------------------------------------ //

    init {
        // The library calls this for each pack status change. Any exception from a handler is
        // caught and logged here, so it does not escape the listener.
        assetPackManager.registerListener { state: AssetPackState ->
            try {
                when (state.status()) {
                    AssetPackStatus.UNKNOWN -> {
                        onUnknownState(state)
                    }
                    AssetPackStatus.PENDING -> {
                        onPendingState(state)
                    }
                    AssetPackStatus.DOWNLOADING -> {
                        onDownloadingState(state)
                    }
                    AssetPackStatus.TRANSFERRING -> {
                        onTransferringState(state)
                    }
                    AssetPackStatus.COMPLETED -> {
                        onCompleteState(state)
                    }
                    AssetPackStatus.FAILED -> {
                        onFailedState(state)
                    }
                    AssetPackStatus.CANCELED -> {
                        onCanceledState(state)
                    }
                    AssetPackStatus.WAITING_FOR_WIFI -> {
                        onWaitingForWifiState(state)
                    }
                    AssetPackStatus.NOT_INSTALLED -> {
                        onNotInstalledState(state)
                    }
                }
            }
            catch (_: Exception) {
                Log.d(LOG_TAG, "Dropped here")
            }

        }

        notification.setIcon(R.mipmap.dg_launcher)
    }
    // ------------------------------------------------------------------------------------------ //

    override fun onStart() {
    }

    override fun onStop() {
    }

    /**
     * Returning to the foreground allows one more network-error toast.
     */
    override fun onResume() {
        showNetworkError = true
    }

    // The first step to check assets
    fun checkAssets() : Boolean
    {
        // A null pack location means that pack is not installed. Every name is still added, so the
        // worker checks all four packs.
        var allInstalled = true
        assetNameList = ArrayList()
        fastFollowAssetList.forEach {
            if (assetPackManager.getPackLocation(it) == null) {
                allInstalled = false
            }

            assetNameList.add(it)
        }

        // Example: if only pack 2 has no location, allInstalled is false, so the state becomes
        // CHECK_PROCESS and the timer starts. If every pack is present, no timer is scheduled.
        if (allInstalled) {
            setCurrentServiceState(ServiceStates.COMPLETE)
            callbacks.downloadSkipped()
        }
        else {
            setCurrentServiceState(ServiceStates.CHECK_PROCESS)

            // Start main timer for the service
            serviceInnerTimer.schedule(
                object : TimerTask() {
                    // java.util.Timer runs this on its own thread, not the UI thread, and runs the
                    // ticks one after another.
                    override fun run() {
                        when (currentServiceState) {
                            ServiceStates.CHECK_PROCESS -> checkAssetsProcess()

                            ServiceStates.DOWNLOAD_START -> downloadAssetsStart()

                            ServiceStates.COMPLETE -> downloadAssetsComplete()

                            ServiceStates.RESTART -> restartDownload()

                            else -> {
                            }
                        }

                    }
                },
                TIMER_START_DELAY,
                TIMER_CHANGE_PERIOD
            )
        }

        return allInstalled
    }

    // Get asset paths joined by ';'
    fun getAssetsPathList(): String {
        // Joins the asset paths of the installed packs in map order and skips null paths. Example:
        // paths a and b give "a;b", and no packs give an empty string.
        var assets = StringBuilder()
        val locations = assetPackManager.packLocations
        locations.forEach {
            it.value.assetsPath()?.let { assetPath ->
                if (assets.isEmpty()) {
                    assets = StringBuilder(assetPath)
                }
                else {
                    assets.append(";").append(assetPath)
                }
            }
        }

        return assets.toString()
    }

    // Stop the timer, so that no tick runs for a destroyed activity
    fun onDestroy() {
        // A cancelled java.util.Timer takes no new tasks, so checkAssets cannot schedule on this
        // instance after this call.
        serviceInnerTimer.cancel()
    }

    // Set UI enable flag
    fun onUIEnable()
    {
        // The next tick sees RESTART and runs restartDownload, which moves the download to the
        // foreground worker.
        setCurrentServiceState(ServiceStates.RESTART)
        inBackground = false
        showNetworkError = true
    }

    // Is download complete
    fun isCompleted() : Boolean {
        return currentServiceState == ServiceStates.COMPLETE
    }

    // =========================================================================================================== //

    // This check is to verify whether the corresponding asset pack has already been downloaded
    private fun checkAssetsProcess() {
        worker.addAssetList(assetNameList)

        worker.checkAssetsProcess(

            // Check finished: skip or start the download
            {
                // An empty download list after the check means every pack is present, so the
                // download is skipped.
                if (downloadAssetList.isEmpty()) {
                    setCurrentServiceState(ServiceStates.COMPLETE)
                    callbacks.downloadSkipped()
                }
                else {
                    setCurrentServiceState(ServiceStates.DOWNLOAD_START)
                    callbacks.downloadStarted()
                }
            },

            // onError
            { }
        )
    }

    // Start download all assets to storage
    private fun downloadAssetsStart() {
        // Moving to DOWNLOAD_PROCESS first stops later ticks from starting the download again. On
        // error, lastServiceState is DOWNLOAD_START, so rolling back makes the next tick retry.
        setCurrentServiceState(ServiceStates.DOWNLOAD_PROCESS)

        worker.downloadAssetsStart({

            notification.create(
                activity.getString(R.string.downloading_assets),
                activity.getString(R.string.downloading_assets_desc)
            )
            updateDownloadingStatus()
        }, {
            // onError
            setCurrentServiceState(lastServiceState)
        })
    }

    // Cancel timer
    private fun downloadAssetsComplete() {
        // Runs on the tick after a state of COMPLETE and stops all further ticks.
        serviceInnerTimer.cancel()
    }

    // Show alert with error message and exit from the App
    private fun showAlertAndExit(srMessage: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle("Error")
            .setMessage(srMessage)
            .setNeutralButton("close") { _, _ ->
                Process.killProcess(Process.myPid())
                // The process is killed before this line returns, so the app never comes back from
                // the dialog.
                exitProcess(0)
            }
            .show()
    }

    // Show confirm dialog to allow downloading on mobile network
    private fun showWifiConfirmationDialog() {
        worker.showWifiConfirmationDialog(activity)
    }

    // Update UI on download process
    private fun updateDownloadingStatus() {
        // Example: 42.87 is logged as "42.87", shown as 42 in the notification because toInt
        // truncates, and sent to the callback unrounded.
        val percentDone = downloadAssetList.getDownloadedSizePercentage()
        Log.i(LOG_TAG, "PercentDone: "+("%.2f".format(percentDone)))

        notification.update(percentDone.toInt())

        callbacks.downloadStateUpdate(percentDone)
    }

    // Update current status and save previous one
    private fun updateServiceState(newState: ServiceStates) {
        lastServiceState = currentServiceState
        setCurrentServiceState(newState)
    }

    // Cancel the download and check the assets again with a foreground worker
    private fun restartDownload() {
        Log.i(LOG_TAG, "Restart download")

        // Cancel download process
        assetPackManager.cancel(downloadAssetList.getList())

        // Recreate a worker
        worker = ForegroundDownloadWorker(
            assetPackManager,
            downloadAssetList,
            assetNameList,
            ::onError
        )

        // The pack downloads were cancelled above, so the next tick runs the check again with the
        // new worker, which requests the packs again.
        setCurrentServiceState(ServiceStates.CHECK_PROCESS)
    }

    // === AssetPackStates ======================================================================================= /
    // ============================================================================================================ /
    private fun onCanceledState(state: AssetPackState) {
        Log.i(LOG_TAG, "CANCELED: ${state.name()}")
        // Outside a download in process the cancel is restartDownload's own: the check after it
        // fetches the pack again.
        if (currentServiceState != ServiceStates.DOWNLOAD_PROCESS) return
        callbacks.downloadCanceled()
        showAlertAndExit("Download canceled")
    }

    private fun onCompleteState(state: AssetPackState) {
        Log.i(LOG_TAG, "COMPLETED: ${state.name()}")

        // Each completed pack is recorded first, so getDownloadComplete can tell whether every
        // pack in the list has finished.
        downloadAssetList.onDownloadComplete(state)
        updateDownloadingStatus()
        if (downloadAssetList.getDownloadComplete()) {
            // After COMPLETE, the next tick cancels the timer.
            setCurrentServiceState(ServiceStates.COMPLETE)
            notification.done(activity.getString(R.string.downloading_assets_complete))

            Log.i(LOG_TAG, "  ==> All Assets Download Completed!")

            callbacks.allAssetsDownloadComplete()
        }
        else {
            // More packs remain, so the next tick runs downloadAssetsStart again.
            setCurrentServiceState(ServiceStates.DOWNLOAD_START)
            callbacks.oneAssetDownloadComplete()
        }
    }

    private fun onDownloadingState(state: AssetPackState) {
        Log.i(LOG_TAG, "Download"+"${state.name()} ${state.bytesDownloaded()}")
        // Stores the pack's byte count, so the percentage computed in updateDownloadingStatus
        // reflects it.
        downloadAssetList.updateState(state)
        updateDownloadingStatus()
    }

    private fun onFailedState(state: AssetPackState) {
        Log.i(LOG_TAG, "FAILED: ${state.name()}")
        // The library's numeric error code is logged before the app is closed.
        Log.e(LOG_TAG, "${state.errorCode()}")
        callbacks.downloadFailed()
        showAlertAndExit("Download failed")
    }

    private fun onNotInstalledState(state: AssetPackState) {
        Log.i(LOG_TAG, "NOT_INSTALLED: ${state.name()}")
        showAlertAndExit("The asset pack is not installed")
    }

    private fun onPendingState(state: AssetPackState) {
        Log.i(LOG_TAG, "Pending: ${state.name()}")
    }

    private fun onTransferringState(state: AssetPackState) {
        Log.i(LOG_TAG, "TRANSFERRING: ${state.name()}")
    }

    private fun onUnknownState(state: AssetPackState) {
        Log.i(LOG_TAG, "UNKNOWN: ${state.name()}")
        showAlertAndExit("Unknown error")
    }

    private fun onWaitingForWifiState(state: AssetPackState) {
        Log.i(LOG_TAG, "WAITING_FOR_WIFI: ${state.name()}")
        // The worker owns the dialog that asks to allow a download over mobile data.
        showWifiConfirmationDialog()
    }

    // ====================================================================
    internal fun onError(errorCode: Int) {
        Log.d(LOG_TAG, "Error code: " + errorCode)

        // Other error codes are only logged. A network error shows one toast until
        // showNetworkError is set true again.
        if (errorCode == AssetPackErrorCode.NETWORK_ERROR) {
            if (showNetworkError) {
                showNetworkError = false
                helperFuncs.staticFields.showLongToast("Please connect the network to begin asset packs download")
            }
        }
    }
}
