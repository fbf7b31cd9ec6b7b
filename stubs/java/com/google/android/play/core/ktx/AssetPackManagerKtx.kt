// Stand-in for the Play Asset Delivery SDK's Kotlin extensions (not served on this machine's
// registries): suspend forms of AssetPackManager's requests, awaiting their gms Tasks.
package com.google.android.play.core.ktx

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.assetpacks.AssetPackManager
import com.google.android.play.core.assetpacks.AssetPackStates
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun AssetPackManager.requestPackStates(packs: List<String>): AssetPackStates =
    getPackStates(packs).await()

suspend fun AssetPackManager.requestFetch(packs: List<String>): AssetPackStates =
    fetch(packs).await()

/** Activity.RESULT_OK when the user allows the download over the mobile network. */
suspend fun AssetPackManager.requestCellularDataConfirmation(activity: Activity): Int =
    showCellularDataConfirmation(activity).await()

/** The task's result, or its exception (e.g. AssetPackException) thrown. */
private suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { continuation ->
    addOnCompleteListener { task ->
        val exception = task.exception
        if (exception == null) {
            continuation.resume(task.result)
        } else {
            continuation.resumeWithException(exception)
        }
    }
}
