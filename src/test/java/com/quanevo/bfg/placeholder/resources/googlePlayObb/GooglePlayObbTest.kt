/*
 * Checks how the game activity gets its main expansion file when the Google assets provider is
 * active: if the file is absent the downloader service fetches it behind a progress dialog, if
 * present it is used as is, and if unreadable the activity asks for read permission. Before each
 * test a temporary source folder gets a 300,000-byte file named like the expected obb, and
 * DownloaderService.sourceFolder is pointed at it. Binding to the service component returns the
 * binder of the one service instance built here, so the test runs the download itself through
 * onStartCommand. reset puts back the provider type and folder setting.
 */
package com.quanevo.bfg.placeholder.resources.googlePlayObb

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.content.ComponentName
import android.os.Environment
import android.view.View
import com.google.android.vending.expansion.downloader.impl.DownloaderService
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.QuaneVoActivity
import com.quanevo.bfg.placeholder.resources.GameAssetsProvider
import com.quanevo.cc5.BuildConfig
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProgressDialog
import java.io.File
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.ServerSocketChannel
import java.nio.file.Files

class GooglePlayObbTest : AppHost() {
    private val source = Files.createTempDirectory("obb").toFile()
    /**
     * Read before obbBuild changes the global folder, so reset can restore it.
     */
    private val setting = DownloaderService.sourceFolder

    @After fun reset() {
        GameAssetsProvider.setType(GameAssetsProvider.Types.valueOf(BuildConfig.ASSETS_PROVIDER))
        DownloaderService.sourceFolder = setting
        source.deleteRecursively()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The download must end with the full file at this path, checked by its length.
     */
    private val obb = File(Environment.getExternalStorageDirectory(), "Android/obb/${app.packageName}/main.25.${app.packageName}.obb")
    private val service = Robolectric.buildService(GooglePlayObbDownloaderService::class.java).create().get()

    @Before fun obbBuild() {
        GameAssetsProvider.setType(GameAssetsProvider.Types.GOOGLE)
        // Every byte is 7; later checks compare only the length.
        File(source, obb.name).writeBytes(ByteArray(300_000) { 7 })
        DownloaderService.sourceFolder = source
        // Without this, bindService from the activity would not reach the service instance the
        // test starts by hand.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, GooglePlayObbDownloaderService::class.java), service.onBind(null))
    }

    /** The download service starts with its progress dialog; once it has run, the dialog closes and the game view shows. */
    private fun downloadsAndShowsTheGame(a: QuaneVoActivity): ProgressDialog {
        // The activity must already have asked to start the downloader before any progress is
        // checked.
        assertEquals(GooglePlayObbDownloaderService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val dialog = ShadowProgressDialog.getLatestDialog() as ProgressDialog
        assertTrue(dialog.isShowing)
        assertEquals(View.INVISIBLE, a.mView.visibility)
        // Nothing runs the started service on its own, so the test starts the work directly.
        service.onStartCommand(null, 0, 1)
        val end = System.currentTimeMillis() + 30_000
        // Polls for up to 30 seconds, idling the main looper so that progress posted there can
        // close the dialog.
        while (dialog.isShowing && System.currentTimeMillis() < end) { idle(20); Thread.sleep(10) }
        // One list comparison, so a failure shows all four values: dialog closed, progress 100,
        // game visible and 300,000 bytes on disk.
        assertEquals(listOf(false, 100, View.VISIBLE, 300_000L), listOf(dialog.isShowing, dialog.progress, a.mView.visibility, obb.length()))
        return dialog
    }

    /** The user allows the permission in the system dialog, which pauses the activity while it shows. */
    private fun grantInDialog(a: QuaneVoActivity, permission: String) {
        assertEquals(listOf(permission), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        // Pausing around the result mirrors the system permission dialog covering the activity.
        controller!!.pause()
        shadowOf(app).grantPermissions(permission)
        a.onRequestPermissionsResult(200, arrayOf(permission), intArrayOf(PackageManager.PERMISSION_GRANTED))
        controller!!.resume()
        idle()
    }

    @Test fun mainObbAbsentIsDownloadedPresentIsUsedUnreadableAsksToRead() {
        // With write already granted, no dialog appears and the first launch goes straight to the
        // download.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        var a = launch()
        val dialog = downloadsAndShowsTheGame(a)

        controller!!.pause().stop().destroy()
        a = launch()
        // The file now exists, so no new progress dialog is created and the latest one is still
        // the old one.
        assertSame(dialog, ShadowProgressDialog.getLatestDialog())
        assertEquals(View.VISIBLE, a.mView.visibility)

        // A socket is there but cannot be opened, even by root.
        controller!!.pause().stop().destroy()
        obb.delete()
        // The obb is replaced by a symlink to a bound Unix socket: the path exists but cannot be
        // read as a file. Launch happens inside use so the socket is still bound while the
        // activity checks it.
        ServerSocketChannel.open(StandardProtocolFamily.UNIX).use {
            it.bind(UnixDomainSocketAddress.of(File(source, "s").path))
            Files.createSymbolicLink(obb.toPath(), File(source, "s").toPath())
            a = launch()
        }
        // An unreadable file keeps the game hidden until read permission is granted.
        assertEquals(View.INVISIBLE, a.mView.visibility)
        grantInDialog(a, READ_EXTERNAL_STORAGE)
        assertEquals(View.VISIBLE, a.mView.visibility)
    }

    @Test fun aWritePermissionGrantedInTheDialogStartsTheDownloadAtOnce() {
        val a = launch()
        // Without write permission, launch starts no service and waits for the dialog.
        assertNull(shadowOf(app).nextStartedService)
        grantInDialog(a, WRITE_EXTERNAL_STORAGE)
        downloadsAndShowsTheGame(a)
    }
}
