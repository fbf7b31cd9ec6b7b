/*
 * Performs the same asset pack steps as BackgroundDownloadWorker through the Play Task API,
 * handling results in completion listeners instead of coroutines. checkAssetsProcess adds an
 * AssetObject per returned pack state to the shared DownloadAssetsList and then calls
 * lastStageListener. downloadAssetsStart fetches the list's first undownloaded entry and writes
 * the new states back. Error codes from AssetPackException reach the constructor's onError, and
 * any failure skips lastStageListener.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.app.Activity
import android.util.Log
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.google.android.play.core.assetpacks.AssetPackException
import com.google.android.play.core.assetpacks.AssetPackManager

class ForegroundDownloadWorker(
    private val assetPackManager: AssetPackManager,
    private val downloadAssetList: DownloadAssetsList,
    private var assetNameList: ArrayList<String>,
    private val onError: (errID:Int) -> Unit
):DownloadWorker(){
    private val LOG_TAG = "PlayAssetDeliveryService " + this.javaClass.simpleName

    /**
     * Guards showWifiConfirmationDialog so that only one cellular confirmation is outstanding at a
     * time.
     */
    private var waitForWifiConfirmationShown = false
    override fun addAssetList(assetNameList: ArrayList<String>) {
        this.assetNameList = assetNameList
    }



    override fun checkAssetsProcess(
        lastStageListener: () -> Unit,
        onErrorListener: () -> Unit
    ): Unit {
        // The outer catch only sees an AssetPackException thrown while the request is being made;
        // failures of the task itself arrive in the listener below.
        try {
            assetPackManager
                .getPackStates(assetNameList)
                .addOnCompleteListener {
                    try {

                        // Reading the result of a failed task throws here, so lastStageListener
                        // does not run and the next check tries again.
                        val result = it.result.packStates()

                        for ((key, value) in result) {

                            val assetObject = AssetObject(value)

                            downloadAssetList.add(assetObject)
                        }

                        lastStageListener()
                    }catch (ex: Exception)
                    {
                        // Every exception is logged, but onError is called only when the task's
                        // own exception is an AssetPackException; other failures are only logged.
                        Log.d(LOG_TAG,ex.message.toString())
                        (it.exception as? AssetPackException)?.let { e -> onError(e.errorCode) }
                    }
                }
        } catch (e: AssetPackException) {
            onError(e.errorCode)
        }
    }

    override fun downloadAssetsStart(
        lastStageListener: () -> Unit,
        onErrorListener: () -> Unit
    ): Unit {
        try {
            assetPackManager
                .fetch(downloadAssetList.getFirstUndownloadedAsList())
                .addOnCompleteListener {
                    try {
                        // Reading the result of a failed task throws here: as in BackgroundDownloadWorker,
                        // onErrorListener runs before onError.
                        val result = it.result.packStates()

                        // The fetched states go back into the shared list before lastStageListener
                        // runs, so the caller sees the updated status.
                        downloadAssetList.updateStates(result)
                        lastStageListener()
                    } catch (ex: Exception) {
                        Log.d(LOG_TAG, ex.message.toString())
                        onErrorListener()
                        (it.exception as? AssetPackException)?.let { e -> onError(e.errorCode) }
                    }
                }

        } catch (e: AssetPackException) {
            // Same order as the listener path: first the caller's error listener, then onError
            // with the code.
            onErrorListener()
            onError(e.errorCode)
        }
    }

    override fun showWifiConfirmationDialog(activity: Activity): Unit {

        if(waitForWifiConfirmationShown) {
            // a confirmation request is already pending
            return
        }

        // The Task completes with the activity result code of the Play confirmation dialog.
        val task: com.google.android.gms.tasks.Task<Int> =
            assetPackManager.showCellularDataConfirmation(activity)

        // The flag is cleared when the task ends, by success or failure.
        task.addOnFailureListener { waitForWifiConfirmationShown = false }
        // A null result or any other code is ignored, apart from clearing the flag.
        task.addOnSuccessListener { result: Int? ->
            when (result) {
                Activity.RESULT_OK -> {
                    Log.d(LOG_TAG, "Confirmation dialog has been accepted.")
                }
                Activity.RESULT_CANCELED -> {
                    Log.d(LOG_TAG, "Confirmation dialog has been denied by the user.")
                    helperFuncs.staticFields.showQuickToast("Please Connect to Wifi to begin app files to download")
                }
            }

            waitForWifiConfirmationShown = false

        }

        // Set after the listeners are registered. Task listeners added without an executor run on
        // the main thread, so when this is called there, it runs before either listener can clear
        // the flag.
        waitForWifiConfirmationShown = true

    }



}
