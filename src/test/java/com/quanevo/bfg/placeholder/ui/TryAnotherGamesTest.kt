/*
 * Checks that accepting the serial-banner ad offer starts TryAnotherGames. That activity loads the
 * more-games page in a WebView, hands store links out as ACTION_VIEW intents, keeps other links in
 * the page and returns to the game from its button.
 */
package com.quanevo.bfg.placeholder.ui

import android.content.Intent
import android.view.View
import android.webkit.WebView
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.QuaneVoActivity
import com.quanevo.bfg.placeholder.ads.Ads
import com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava.CallJava
import com.quanevo.cc5.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Locale

class TryAnotherGamesTest : AppHost() {
    @Test
    fun serialBannerOpensTryAnotherGames() {
        val app = shadowOf(App.app)
        launch()
        while (app.nextStartedActivity != null) {}
        assertEquals("", engine { CallJava.acceptAdsOffer(Ads.AdsType.SERIAL_BANNER.type) })
        val started = app.nextStartedActivity
        assertEquals(TryAnotherGames::class.java.name, started.component!!.className)
        val a = Robolectric.buildActivity(TryAnotherGames::class.java, started).setup().get()
        val view = a.findViewById<WebView>(R.id.webview)
        val web = shadowOf(view)
        // lang carries the default locale's country, not its language: under en_US the URL ends in
        // lang=US.
        assertEquals("https://moregames.example/external/serial?store=android&payment_type=freemium&short_title=CHR4FULL&lang="
            + Locale.getDefault().country, web.lastLoadedUrl)

        val market = "market://details?id=com.quanevo.other"
        // true means the WebView does not load the link itself; the app starts it instead.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(view, market))
        assertEquals(Intent.ACTION_VIEW to market, app.nextStartedActivity.let { it.action to it.dataString })
        // Other links load in the WebView and start no activity.
        assertFalse(web.webViewClient.shouldOverrideUrlLoading(view, "https://moregames.example/next"))
        assertNull(app.nextStartedActivity)

        a.findViewById<View>(R.id.btn_to_game).performClick()
        val back = app.nextStartedActivity
        assertEquals(QuaneVoActivity::class.java.name, back.component!!.className)
        // CLEAR_TOP with SINGLE_TOP brings back the game activity already in the task rather than
        // stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, back.flags)
    }
}
