/*
 * Checks the runtime permission flow. The notification permission is asked once, on the first
 * start. The activity's mPermissions helper moves through ask, previously denied, disabled (which
 * opens app settings) and granted, rechecking on each result. PermissionManager reports each
 * state. Answers are injected as the system returns them: a dispatched activity result carrying
 * the permission names and grant codes.
 */
package com.quanevo.bfg.placeholder.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.AppHost
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PermissionTest : AppHost() {
    /**
     * This controls shouldShowRequestPermissionRationale, which separates previously denied from
     * disabled.
     */
    private fun rationale(p: String, show: Boolean) = shadowOf(App.app.packageManager).setShouldShowRequestPermissionRationale(p, show)

    /** The system's answer to the pending request, as the permission screen returns it. */
    private fun answer(a: Activity, p: String, grant: Int) = shadowOf(a).internalCallDispatchActivityResult(
        "@android:requestPermissions:", 200, Activity.RESULT_OK,
        Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(p))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(grant)))

    @Test
    fun notificationPermissionIsAskedAtStartOnce() {
        val first = launch()
        shadowOf(first).lastRequestedPermission.let {
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), it.requestedPermissions.toList())
            // 200 is also the request code that answer() replies with.
            assertEquals(200, it.requestCode)
        }
        controller!!.pause().stop().destroy()
        // Launching again after destroy asks for nothing, so the first-start request is
        // remembered.
        assertNull(shadowOf(launch()).lastRequestedPermission)
    }

    @Test
    fun eachBranchAndTheResultRecheck() {
        val activity = launch()
        // Answering the start-up request first means the requests read later come only from the
        // flow under test.
        answer(activity, Manifest.permission.POST_NOTIFICATIONS, PERMISSION_DENIED)
        val p = Manifest.permission.WRITE_EXTERNAL_STORAGE
        val calls = mutableListOf<String>()
        val callback = object : PermissionCallback {
            override fun onPermissionsGranted() { calls += "granted" }
            override fun onPermissionPreviouslyDenied(permission: String) = true.also { calls += "denied $permission" }
            override fun onPermissionDisabled(permission: String) = true.also { calls += "disabled $permission" }
        }
        var last = shadowOf(activity).lastRequestedPermission
        // Returns the newly requested permissions, or null if nothing new was requested since the
        // last call.
        fun asked() = shadowOf(activity).lastRequestedPermission.takeIf { it !== last }?.also { last = it }?.requestedPermissions?.toList()

        activity.mPermissions.getPermission(p, callback)
        assertEquals(listOf(p), asked())
        // With a rationale, a denial calls onPermissionPreviouslyDenied and the permission is
        // requested again.
        rationale(p, true); answer(activity, p, PERMISSION_DENIED)
        assertEquals(listOf(p), asked())
        // Without a rationale, the denial counts as disabled. App settings open with request code
        // 1, and the permission is requested again.
        rationale(p, false); answer(activity, p, PERMISSION_DENIED)
        assertEquals(listOf(p), asked())
        val settings = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        assertEquals(listOf("package:com.quanevo.chr4full", 1), listOf(settings.intent.dataString, settings.requestCode))
        // Empty result arrays, as from a cancelled dialog, trigger no callback.
        activity.onRequestPermissionsResult(200, arrayOf(), intArrayOf()) // cancelled
        // Once granted, the result calls onPermissionsGranted once and makes no new request.
        shadowOf(App.app).grantPermissions(p); answer(activity, p, PERMISSION_GRANTED)
        assertEquals(listOf("denied $p", "disabled $p", "granted"), calls)
        assertNull(asked())
    }

    @Test
    fun permissionManagerReportsEachState() {
        val activity = launch()
        val p = Manifest.permission.CAMERA
        val results = mutableListOf<CheckPermissionResult>()
        // Checking the same ungranted permission twice gives Ask and then Disabled, so the first
        // check is remembered.
        repeat(2) { PermissionManager.checkPermission(activity, p) { results += it } }
        rationale(p, true); PermissionManager.checkPermission(activity, p) { results += it }
        // Once the permission is granted, an application context works as well as the activity.
        shadowOf(App.app).grantPermissions(p); PermissionManager.checkPermission(App.app, p) { results += it }
        assertEquals("[PermissionAsk, PermissionDisabled, PermissionPreviouslyDenied, PermissionGranted]", results.toString())
    }
}
