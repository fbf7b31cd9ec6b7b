/*
 * Checks the engine's UI requests made through CallJava and JProxyJava. These cover mail, web
 * page, more-games and store-page launches, ad offers, exiting, the screen sleep timer, the text
 * field and keyboard, and saving images to the gallery. Each request runs inside engine. Its
 * effect is read back through Robolectric shadows of the activity, window, input method manager,
 * process and MediaStore. Most requests are made once through each class, so the expected lists
 * hold pairs.
 */
package com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.os.Process
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.nativeProxies.JProxyJava
import com.quanevo.bfg.placeholder.ui.TryAnotherGames
import com.quanevo.bfg.placeholder.ui.views.GameInputView
import com.quanevo.cc5.BuildConfig
import com.quanevo.cc5.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

class EngineUiRequestsTest : AppHost() {
    @Test fun intentsAndOffers() {
        val a = launch()
        // Drains the activities started during launch, so that only those started by the requests
        // below are read.
        while (shadowOf(a).nextStartedActivity != null) continue
        val page = "https://games.example/page"
        val trailer = "https://app.adjust.com/TRACKER_TOKEN?campaign=test&creative=trailer"
        // acceptAdsOffer returns a link for offer 1 and nothing for offer 4.
        val offers = engine {
            CallJava.sendMail("m@games.example"); JProxyJava.sendMail("m@games.example")
            CallJava.showPage(page); JProxyJava.showPage(page)
            CallJava.showMoreGames("g"); JProxyJava.showMoreGames("g")
            CallJava.showDominiAppPage("g"); JProxyJava.showDominiAppPage("g")
            listOf(CallJava.acceptAdsOffer(1), JProxyJava.acceptAdsOffer(1), CallJava.acceptAdsOffer(4), JProxyJava.acceptAdsOffer(4))
        }
        // Runs the posted work so that every start is recorded before the checks.
        idle()
        assertEquals(listOf(trailer, trailer, "", ""), offers)
        // nextStartedActivity gives the latest start first, so reversing the list restores call
        // order.
        val started = generateSequence { shadowOf(a).nextStartedActivity }.toList().reversed()
        // sendMail starts a chooser that wraps the actual mail intent.
        val mails = started.filter { it.action == Intent.ACTION_CHOOSER }.map { it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!! }
        assertEquals(List(2) { "message/rfc822 m@games.example" }, mails.map { "${it.type} ${it.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single()}" })
        // The more-games target and the store page target depend on the store the build is made
        // for.
        val more = when (BuildConfig.STORE) { "GOOGLE_PLAY" -> "market://search"; "AMAZON_APPSTORE" -> "amzn://apps"; else -> "samsungapps://" }
        val app = if (BuildConfig.STORE == "GOOGLE_PLAY") "https://play.google.com/" else "https://www.amazon.com/"
        // Every view intent must carry at least these three flags. Other flags may also be set.
        val flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        val views = started.filter { it.action == Intent.ACTION_VIEW }
        views.forEach { assertEquals(flags, it.flags and flags) }
        // Each view is matched by prefix. The order page, more-games, store page and offer link
        // shows that accepting offer 1 also opens its link, while offer 4 opens nothing.
        assertEquals(listOf(page, page, more, more, app, app, trailer, trailer), views.map { v -> listOf(page, trailer, more, app).first { v.dataString!!.startsWith(it) } })
        // Two TryAnotherGames screens are also expected among the started activities.
        assertEquals(2, started.count { it.component?.className == TryAnotherGames::class.java.name })
    }

    @Test fun exitStoresFirstRunThenKills() {
        val a = launch()
        // firstrun defaults to true when it is absent, so on a fresh start the check before exit
        // holds.
        val prefs = a.getSharedPreferences("activity_pref", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("firstrun", true))
        engine { CallJava.exitGame() }
        assertFalse(prefs.getBoolean("firstrun", true))
        // Robolectric records the kill instead of ending the test process. The record is cleared
        // so that the second exit is checked on its own.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        ShadowProcess.clearKilledProcesses()
        engine { JProxyJava.ExitGame() }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test fun sleepTimerKeyboardAndTextInput() {
        val a = launch()
        val keepOn = { a.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        // The change is posted to the main thread, so idle() must run before the window flag is
        // read.
        engine { CallJava.disableSleepTimer() }; idle(); assertTrue(keepOn())
        engine { CallJava.enableSleepTimer() }; idle(); assertFalse(keepOn())
        // For the JProxyJava variants the result is read from the view's keepScreenOn instead of
        // the window flag.
        engine { JProxyJava.DisableSleepTimer() }; idle(); assertTrue(a.mView.keepScreenOn)
        engine { JProxyJava.EnableSleepTimer() }; idle(); assertFalse(a.mView.keepScreenOn)

        val imm = shadowOf(a.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        val input = a.findViewById<GameInputView>(R.id.gameInputView)
        // Showing text input makes the field visible with the given text, focuses it and opens the
        // soft keyboard. Hiding it undoes all three.
        engine { CallJava.showTextInput("Name") }
        assertEquals(View.VISIBLE, input.visibility); assertEquals("Name", input.text.toString())
        assertTrue(input.isFocused && imm.isSoftInputVisible)
        engine { CallJava.hideTextInput() }
        assertEquals(View.INVISIBLE, input.visibility); assertFalse(input.isFocused || imm.isSoftInputVisible)
        // Each variant must open the keyboard and then close it again.
        listOf({ b: Boolean -> CallJava.showVirtualKeyboard(b) }, { b: Boolean -> JProxyJava.showVirtualKeyboard(b) }).forEach { keyboard ->
            for (show in listOf(true, false)) { engine { keyboard(show) }; assertEquals(show, imm.isSoftInputVisible) } }
    }

    @Test fun imageSavedToGallery() {
        launch()
        val bytes = byteArrayOf(1, 2, 3, 4, 5)
        engine {
            val path = CallJava.getExternalImagesPath() + "shot.png"
            // The third argument limits how many of the five bytes are saved: 4 and 3 here,
            // matching the expected contents 1..4 and 1..3.
            CallJava.setImageToGallery(path, bytes, 4); JProxyJava.setImageToGallery(path, bytes, 3)
        }
        idle()
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = App.app.contentResolver
        val cols = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.IS_PENDING)
        // Reads the id, display name, relative path and pending flag of each row as strings.
        val rows = resolver.query(images, cols, null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) List(4) { c.getString(it) } else null }.toList() }
        // Both saves create separate rows with the same name and folder, and both have finished
        // pending.
        assertEquals(List(2) { listOf("shot.png", "Pictures/Hidden - Cost of Beauty", "0") }, rows.map { it.drop(1) })
        assertEquals(listOf(listOf<Byte>(1, 2, 3, 4), listOf<Byte>(1, 2, 3)),
            rows.map { resolver.openInputStream(ContentUris.withAppendedId(images, it[0].toLong()))!!.use { s -> s.readBytes().toList() } })
    }
}
