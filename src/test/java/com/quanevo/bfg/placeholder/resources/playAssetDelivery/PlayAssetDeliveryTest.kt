/*
 * Tests the Play Asset Delivery flow of the game activity against a LocalAssetPackManager that
 * copies packs from a local source folder. Packs already under filesDir/assetpacks skip the
 * download. Missing packs are fetched with progress shown on the download screen and in
 * notification 1. Failure, cancel and network loss show dialogs, toasts or retries. Each test
 * seeds the four packs with packs(), may fake a mobile network with mobile(), launches, and then
 * polls with waitFor, idling the looper while the copy runs. reset restores the static manager
 * settings, the fragment flag, the sound lock and the system property, so test order does not
 * matter.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.graphics.drawable.ClipDrawable
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import com.google.android.play.core.assetpacks.AssetPackState
import com.google.android.play.core.assetpacks.LocalAssetPackManager
import com.google.android.play.core.assetpacks.model.AssetPackStatus.*
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.NotGameActivity
import com.quanevo.bfg.placeholder.QuaneVoActivity
import com.quanevo.bfg.placeholder.helpers.AppSharedPreferences
import com.quanevo.bfg.placeholder.helpers.SoundSystem
import com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava.CallJava
import com.quanevo.cc5.BuildConfig
import com.quanevo.cc5.R
import com.tomer.fadingtextview.FadingTextView
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files

class PlayAssetDeliveryTest : AppHost() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The names end in 0 to 3; takeLast(1) always leaves packs[3] as the single missing one.
     */
    private val packs = (0..3).map { "fast_follow_asset_pack$it" }
    private val source = Files.createTempDirectory("packs").toFile()
    /**
     * Saved before packs() changes it, so reset can restore it.
     */
    private val setting = LocalAssetPackManager.sourceFolder
    /**
     * A getter, so each read sees the current notification state.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val muted get() = app.getSystemService(AudioManager::class.java).isStreamMute(AudioManager.STREAM_MUSIC)

    @After fun reset() {
        LocalAssetPackManager.sourceFolder = setting
        // Sets the cellular limit to 150 shl 20 = 157,286,400 bytes after tests that lowered it
        // with mobile().
        LocalAssetPackManager.cellularLimitBytes = 150L shl 20
        PlayAssetDeliveryFragment.isVisible = false
        SoundSystem.unlock()
        System.clearProperty("moregames_url")
        source.deleteRecursively()
    }

    /** [missing] packs are in the source (100 kB each) unless [inSource] is false, the others already installed. */
    private fun packs(missing: List<String>, inSource: Boolean = true) {
        // An installed pack is faked as an existing assets folder under
        // filesDir/assetpacks/<name>.
        packs.filter { it !in missing }.forEach { File(app.filesDir, "assetpacks/$it/assets").mkdirs() }
        // Each missing pack gets one 100,000-byte file, so two missing packs mean 200,000 bytes to
        // copy.
        if (inSource) missing.forEach { File(source, "$it/d").mkdirs(); File(source, "$it/d/a.bin").writeBytes(ByteArray(100_000)) }
        // Set even when inSource is false, so the manager looks in a folder without the pack and
        // the fetch fails.
        LocalAssetPackManager.sourceFolder = source
    }

    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Fails with "no <what>" after 20 seconds. Each round advances the looper by 50 ms so
        // posted UI updates run.
        while (!cond()) { assertTrue("no $what", System.currentTimeMillis() < end); idle(50); Thread.sleep(20) }
    }

    private val askMobile = "The game files are large. Download them over the mobile network?"
    /**
     * False when no alert dialog exists yet, rather than throwing. Otherwise the message must
     * match exactly.
     */
    private fun dialogSays(text: String) = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() == text } == true

    private fun mobile(limit: Long) {
        // A limit of 1 byte makes any pack too big for mobile, so the manager stops at the
        // mobile-download question.
        LocalAssetPackManager.cellularLimitBytes = limit
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
    }

    private fun QuaneVoActivity.view(id: Int) = findViewById<View>(id)

    @Test fun missingPacksDownloadThenTheGameAndMoreGamesFollow() {
        // Packs 0 and 1 count as installed; packs 2 and 3 are copied from the source.
        packs(packs.drop(2))
        AppSharedPreferences.editor.putInt(NotGameActivity.m_StartCountID, 1).commit()
        File(app.cacheDir, "www").mkdirs(); File(app.cacheDir, "www/moregames.html").writeText("<html></html>")
        // The port is opened and closed at once, so nothing listens at this URL.
        System.setProperty("moregames_url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        val a = launch()
        a.PlayAssetDelivelyUI()
        // The screen is built from the intent the activity just started, so the test holds the
        // real instance.
        val ui = Robolectric.buildActivity(PlayAssetDeliveryUI::class.java, shadowOf(a).nextStartedActivity).setup()
        val seen = LinkedHashSet<String>()
        ui.get().findViewById<TextView>(R.id.etPercent).addTextChangedListener(object : TextWatcher {
            // Records each percent text together with the notification progress at that moment.
            // The LinkedHashSet keeps first-seen order and drops repeats.
            override fun afterTextChanged(s: Editable) { seen += "$s " + notifications.getNotification(1).extras.getInt(Notification.EXTRA_PROGRESS) }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        waitFor("game view") { a.mView.visibility == View.VISIBLE }
        // Text and notification agree at every step. 50 marks the first of the two equal packs
        // finishing.
        assertEquals(listOf("0% 0", "32% 32", "50% 50", "82% 82", "100% 100"), seen.toList())
        assertEquals("Game resources are ready", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT))
        assertEquals(View.GONE, a.view(R.id.playAssetDeliveryFrag).visibility)
        // The more-games fragment stays hidden on Galaxy Store builds.
        assertEquals(if (BuildConfig.STORE == "GALAXY_STORE") View.GONE else View.VISIBLE, a.view(R.id.moreGamesFrag).visibility)
        idle(3000)
        // After three seconds of looper time, the "ready" notification has been removed.
        assertNull(notifications.getNotification(1))
        ui.pause().stop().destroy()
    }

    @Test fun installedPacksSkipTheDownloadAndTheGameShows() {
        // All four packs are installed, so there is nothing to fetch.
        packs(emptyList())
        val a = launch()
        assertEquals(View.VISIBLE, a.mView.visibility)
        assertEquals(View.GONE, a.view(R.id.moreGamesFrag).visibility)
        assertNull(notifications.getNotification(1))
        // The engine gets every pack's assets folder in pack order, joined by ";".
        assertEquals(packs.joinToString(";") { File(app.filesDir, "assetpacks/$it/assets").path }, engine { CallJava.getExternalResourcesPathMainObb() })
    }

    @Test fun downloadScreenShowsProgressTipsAndKeepsTheSoundMutedUntilClosed() {
        packs(packs.takeLast(1))
        // The 1-byte limit holds the download at the mobile question, which leaves time to inspect
        // the screen at 0%.
        mobile(1)
        val a = launch()
        engine { CallJava.checkAssets(); CallJava.showAssetDownLoadUI() }
        val percent = a.findViewById<TextView>(R.id.etPercent)
        val bar = a.findViewById<ImageView>(R.id.line).drawable as ClipDrawable
        val tips = a.findViewById<FadingTextView>(R.id.fading_text_view)
        assertEquals(View.VISIBLE, a.view(R.id.playAssetDeliveryFrag).visibility)
        // The bar is a ClipDrawable with levels 0 to 10000, so 100% later shows as 10000.
        assertEquals("0% 0", "${percent.text} ${bar.level}")
        assertEquals(app.getString(R.string.downloading_assets_start_tip), tips.text.toString())
        idle(5000)
        // After five seconds, the start tip is replaced by the first entry of the FREEMIUM tips
        // array.
        assertEquals(app.resources.getStringArray(R.array.downloading_assets_tips_FREEMIUM)[0], tips.text.toString())
        SoundSystem.unmute()
        // Unmuting from outside does not undo the mute while the download screen is showing.
        assertTrue(muted)
        waitFor("mobile download question") { dialogSays(askMobile) }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("game view") { a.mView.visibility == View.VISIBLE }
        assertEquals("100% 10000", "${percent.text} ${bar.level}")
        assertEquals(View.GONE, a.view(R.id.playAssetDeliveryFrag).visibility)
        // Closing the download screen releases the mute.
        assertFalse(muted)
    }

    @Test fun failedPackShowsItsDialog() {
        // The missing pack is not in the source, so its copy fails.
        packs(packs.takeLast(1), inSource = false)
        val a = launch()
        waitFor("dialog") { dialogSays("Download failed") }
        assertEquals(View.INVISIBLE, a.mView.visibility)
    }

    @Test fun canceledPackShowsItsDialog() {
        packs(packs.takeLast(1))
        mobile(1)
        val a = launch()
        waitFor("mobile download question") { dialogSays(askMobile) }
        (AssetPackManagerFactory.getInstance(app) as LocalAssetPackManager).cancelByUser(packs[3])
        // The pack is canceled through the manager while the mobile question is showing, which
        // must lead to the canceled dialog.
        waitFor("dialog") { dialogSays("Download canceled") }
        assertEquals(View.INVISIBLE, a.mView.visibility)
    }

    @Test fun networkErrorToastShowsOnce() {
        packs(packs.takeLast(1))
        // No active network, so every check by the service reports error -6.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        launch()
        // Waiting for a second -6 proves the check was repeated. The toast must still have been
        // shown only once.
        waitFor("second check") { ShadowLog.getLogsForTag("PlayAssetDeliveryService").count { it.msg == "Error code: -6" } >= 2 }
        // The shadow keeps the toast text in a private field, read here by reflection.
        val text = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }
        assertEquals(1, shadowOf(app).shownToasts.count { text.get(Shadow.extract(it)) == "Please connect the network to begin asset packs download" })
    }

    @Test fun aFetchFailingOnTheDownloadScreenIsTriedAgain() {
        packs(packs.takeLast(1))
        mobile(1)
        val a = launch()
        engine { CallJava.showAssetDownLoadUI() }
        // A private static field, so get(null) reads it without an instance.
        val now = PlayAssetDeliveryService::class.java.getDeclaredField("currentServiceState").apply { isAccessible = true }
        val log = { msg: String -> ShadowLog.getLogsForTag("PlayAssetDeliveryService").any { it.msg == msg } }
        // Waits until the service logged a restart and reached DOWNLOAD_START.
        waitFor("check after the restart") { log("Restart download") && now.get(null).toString() == "DOWNLOAD_START" }
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        network.setActiveNetworkInfo(null)
        waitFor("network error") { log("Error code: -6") }
        // Wi-Fi is not subject to the 1-byte cellular limit, so the retried fetch can complete.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        waitFor("game view") { a.mView.visibility == View.VISIBLE }
    }

    private fun state(name: String, status: Int, bytes: Long, total: Long) =
        AssetPackState::class.java.declaredConstructors.single().run { isAccessible = true; newInstance(name, status, 0, bytes, total) } as AssetPackState

    @Test fun downloadListCountsTheBytesOfThePacksToFetch() {
        val l = DownloadAssetsList()
        // c is COMPLETED and drops out, which leaves 100 + 300 = 400 bytes to fetch.
        listOf(state("a", NOT_INSTALLED, 0, 100), state("b", NOT_INSTALLED, 0, 300), state("c", COMPLETED, 50, 50)).forEach { l.add(AssetObject(it)) }
        assertEquals(listOf("a", "b"), l.getList())
        assertEquals(listOf("a"), l.getFirstUndownloadedAsList())
        // 50 of the 400 bytes gives 12.5%; the update's total of 0 does not change the 400.
        l.updateState(state("a", DOWNLOADING, 50, 0))
        assertEquals(12.5, l.getDownloadedSizePercentage(), 1e-9)
        l.onDownloadComplete(state("a", COMPLETED, 0, 100))
        l.updateStates(mapOf("a" to state("a", PENDING, 0, 100)))
        // Once a has completed, its 100 bytes still count after a PENDING state with 0 bytes
        // arrives: 100 / 400 = 25%.
        assertEquals(25.0, l.getDownloadedSizePercentage(), 1e-9)
        assertEquals(listOf("b") to false, l.getFirstUndownloadedAsList() to l.getDownloadComplete())
        l.onDownloadComplete(state("b", COMPLETED, 300, 300))
        // b's 300 bytes bring the count to 400 / 400.
        assertEquals(100.0, l.getDownloadedSizePercentage(), 1e-9)
        assertEquals(emptyList<String>() to true, l.getFirstUndownloadedAsList() to l.getDownloadComplete())
    }
}
