/*
 * Runs Play asset pack state queries, fetches and the cellular-data confirmation as coroutines on
 * a main-thread scope, using the ktx suspend wrappers of AssetPackManager. checkAssetsProcess adds
 * one AssetObject per returned pack state to the shared DownloadAssetsList. downloadAssetsStart
 * then fetches what that list reports as its first undownloaded entry and writes the returned
 * states back. Failures reach the constructor's onError with the AssetPackException error code.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.app.Activity
import android.util.Log
import com.quanevo.analytics.AppAnalytics.EventInterpreter
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.google.android.play.core.assetpacks.AssetPackException
import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.ktx.requestCellularDataConfirmation
import com.google.android.play.core.ktx.requestFetch
import com.google.android.play.core.ktx.requestPackStates
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackgroundDownloadWorker(
    private val assetPackManager: AssetPackManager,
    private val downloadAssetList: DownloadAssetsList,
    private var assetNameList: ArrayList<String>,
    private val onError: (errID:Int) -> Unit
):DownloadWorker(){
    private val LOG_TAG = "PlayAssetDeliveryService " + this.javaClass.simpleName

    /**
     * True while a cellular confirmation request is in flight, so repeated calls to
     * showWifiConfirmationDialog do not stack requests.
     */
    private var waitForWifiConfirmationShown = false
    override fun addAssetList(assetNameList: ArrayList<String>) {
        this.assetNameList = assetNameList
    }

    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    private val ioDispatcher = Dispatchers.IO

    /**
     * With a SupervisorJob, one failed launch does not cancel the scope, so later checks and
     * fetches can still start.
     */
    private val job: Job = SupervisorJob()
    private val scope: CoroutineScope = CoroutineScope(mainDispatcher + job)

    override fun checkAssetsProcess(onCompleteListener: () -> Unit, onErrorListener: () -> Unit): Unit {
        scope.launch {
            try {
                // Suspends until Play returns the states for every name in assetNameList; an error
                // code ends the launch before onCompleteListener runs.
                val assetPackStates = assetPackManager.requestPackStates(assetNameList)
                for ((key, value) in assetPackStates.packStates()) {
                    val assetObject = AssetObject(value)
                    downloadAssetList.add(assetObject)
                }
            } catch (e: AssetPackException) {
                onError(e.errorCode)
                return@launch
            }
            withContext(mainDispatcher) {
                onCompleteListener()
            }
        }
    }
    override fun downloadAssetsStart(
        onCompleteListener: () -> Unit,
        onErrorListener: () -> Unit
    ): Unit {
        scope.launch {
            try {
                // Requests only the list from getFirstUndownloadedAsList, then passes the returned
                // states to updateStates so the shared list shows their new status.
                val assetPackStates = assetPackManager.requestFetch(downloadAssetList.getFirstUndownloadedAsList())
                downloadAssetList.updateStates(assetPackStates.packStates())

            } catch (e: AssetPackException) {
                // On failure the caller's listener runs first, then onError with the pack error
                // code, and onCompleteListener is skipped.
                onErrorListener()
                onError(e.errorCode)
                return@launch
            }
                withContext(mainDispatcher) {
                    onCompleteListener()

            }
        }
    }

    override fun showWifiConfirmationDialog(activity: Activity): Unit {

        if (waitForWifiConfirmationShown) {
            // a confirmation request is already pending
            return
        }

        scope.launch {
            // Suspends until the user answers the Play dialog; a result code other than OK or
            // CANCELED only leads to the analytics event below.
            val result = assetPackManager.requestCellularDataConfirmation(activity)

            when (result) {
                Activity.RESULT_OK -> {
                    Log.d(LOG_TAG, "Confirmation dialog has been accepted.")
                }
                Activity.RESULT_CANCELED -> {
                    Log.d(LOG_TAG, "Confirmation dialog has been denied by the user.")
                    helperFuncs.staticFields.showQuickToast("Please Connect to Wifi to begin app files to download")

                }
            }
            EventInterpreter.sendAnalyticsJson(activity, "wifi_request", "")
            waitForWifiConfirmationShown = false
        }
        // Set after launch: the Main dispatcher queues the coroutine, so when this is called on
        // the main thread, this line runs before the coroutine body can clear the flag at its end.
        waitForWifiConfirmationShown = true
    }



}
