/*
 * Exercises the consent flow and advertising-id reporting. Before each test, a lifecycle callback
 * swaps the activity's game view for one that counts onAnalyticsReady, so tests can see when
 * analytics starts. UserMessagingPlatform test hooks choose the consent status, the form answer
 * and any update error, and gdpr() lists the GDPR window events since the test began. The ad-id
 * test runs a local HTTP server that holds each request on a latch, to show that counting does not
 * block the main thread.
 */
package com.quanevo.bfg.placeholder

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.quanevo.analytics.dma.DMAComputable
import com.quanevo.analytics.dma.DmaBuilder
import com.quanevo.bfg.placeholder.ads.GoogleAdsID
import com.quanevo.cc5.BuildConfig
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.net.InetSocketAddress
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

class ConsentAndAdIdTest : AppHost() {
    /**
     * Firebase event count when the test began; gdpr() drops everything before it.
     */
    private var before = 0
    /**
     * Incremented by the replacement game view each time analytics becomes ready.
     */
    private var analyticsReady = 0
    /**
     * Saved so reset can put the static URL back after a test points it at a local server.
     */
    private val counterUrl = NotGameActivity.m_IdfaCounterUrl
    private fun gdpr() = firebaseEvents().drop(before).map { it.first }
        .filter { it.startsWith("window_GDPR") || it == "agreed_GDPR_EU" } // agreed_GDPR may come late from other tests' starts
    /**
     * Consent answers persist in storage, so the relaunch sees what the previous start stored.
     */
    private fun restart() { controller!!.pause().stop().destroy(); launch() }

    @Before
    fun hearTheGameView() {
        before = firebaseEvents().size
        // Registered before launch so it runs for the activity launch creates; onActivityCreated
        // fires after the activity's own onCreate has built mView.
        App.app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // After QuaneVoActivity made its game view, before NotGameActivity asks for consent
            override fun onActivityCreated(a: Activity, b: Bundle?) = with(a as QuaneVoActivity) {
                // The replacement takes over the original's input processor and renderer so the
                // game view still works.
                val old = mView
                mView = object : NotGameView(a, null) { override fun onAnalyticsReady() { analyticsReady++ } }
                    .apply { m_GameInputProcessor = old.m_GameInputProcessor; m_GameViewRender = old.m_GameViewRender }
            }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
    }

    /**
     * Both the UMP test setup and the counter URL are static and would otherwise carry into the
     * next test.
     */
    @After
    fun reset() { UserMessagingPlatform.resetForTest(); NotGameActivity.m_IdfaCounterUrl = counterUrl }

    @Test
    fun consentStartsMobileAdsOnceAndSendsGdprEvents() {
        val dma = mutableListOf<Pair<Boolean, Boolean>>()
        // The recording dependency stores the GDPR and personalization flags from each start call.
        App.app.mDmaBuilder = DmaBuilder.Builder().addDependency(object : DMAComputable {
            override fun start(context: Context, isGdprStatus: Boolean, isAdsPersonalization: Boolean) { dma += isGdprStatus to isAdsPersonalization }
        }).build()
        // With GDPR applying and this purpose-consent string stored, the DMA dependency is
        // expected to start once with both flags true.
        PreferenceManager.getDefaultSharedPreferences(App.app).edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "1011").apply()
        UserMessagingPlatform.setTestConsentStatus(ConsentStatus.REQUIRED) // the form then obtains it
        launch()
        assertEquals(listOf("window_GDPR_EU"), gdpr())
        assertEquals(listOf(true to true), dma)
        assertEquals(1, analyticsReady)
        restart() // consent kept from the last start lets ads start at once; the form's answer finds them started
        assertEquals(2, analyticsReady)
        // A real-time wait past ten seconds, then idle, so the delayed agreed events from both
        // starts have been posted and run.
        Thread.sleep(10_200); idle()
        assertEquals(listOf("window_GDPR_EU", "window_GDPR_EU", "agreed_GDPR_EU", "agreed_GDPR_EU"), gdpr())
    }

    @Test
    fun consentErrorsAreReportedAndAdsWait() {
        UserMessagingPlatform.setTestConsentStatus(ConsentStatus.REQUIRED)
        // The form answers with an error, so the first start reports an error and analytics is
        // never marked ready.
        UserMessagingPlatform.setTestFormAnswer(ConsentStatus.REQUIRED, FormError(1, "form"))
        launch()
        UserMessagingPlatform.resetForTest()
        // The second start fails at the consent update instead; both starts together yield the
        // three events below.
        UserMessagingPlatform.setTestUpdateError(FormError(2, "update"))
        restart()
        assertEquals(listOf("window_GDPR_error", "window_GDPR_not_showing", "window_GDPR_error"), gdpr())
        assertEquals(0, analyticsReady)
    }

    @Test
    fun advertisingIdIsReadAndCountedOffTheMainThread() {
        // Query strings received by the server, and for each request whether the latch opened
        // rather than timed out.
        val hits = LinkedBlockingQueue<String>()
        val released = LinkedBlockingQueue<Boolean>()
        val gate = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The handler blocks up to five seconds on the gate before answering, keeping the
            // request open while the test runs on.
            createContext("/idfa") { ex -> hits += ex.requestURI.query; released += gate.await(5, SECONDS); ex.sendResponseHeaders(200, -1); ex.close() }
            start()
        }
        NotGameActivity.m_IdfaCounterUrl = "http://127.0.0.1:${server.address.port}/idfa"
        // Polls 40 times at 50 ms each, idling between polls; the first request found opens the
        // gate and its query is returned, and null means nothing came.
        fun counted(): String? { repeat(40) { hits.poll(50, MILLISECONDS)?.let { gate.countDown(); return it }; idle() }; return null }
        // Reads the id from another thread and returns whatever the callback set by the time getID
        // returned, or an empty string if it set nothing.
        fun googleAdsId() = Executors.newSingleThreadExecutor().submit(Callable { var id = ""; GoogleAdsID(App.app).getID { id = it }; id }).get()
        // The expectations depend on the store the build targets: Google builds report the failed
        // lookup as false, other builds report the id from the secure settings.
        val google = BuildConfig.STORE == "GOOGLE_PLAY"
        val cr = App.app.contentResolver
        Settings.Secure.putString(cr, "advertising_id", "amz-1")
        Settings.Secure.putInt(cr, "limit_ad_tracking", 0)
        try {
            launch()
            // No Play services here: Google's lookup fails
            assertEquals(if (google) "idfa_counter=false&idfa_platform=google" else "idfa_counter=amz-1&idfa_platform=amazon", counted())
            // take blocks until the handler finishes; true means the gate was opened by counted,
            // so the test thread kept going while the request waited.
            assertTrue(released.take()) // the main thread went on while the request waited
            assertEquals(if (google) "false" else "amz-1", googleAdsId())
            Settings.Secure.putInt(cr, "limit_ad_tracking", 1)
            restart()
            // With ad tracking limited, a non-Google build sends no count at all and its id reads
            // empty, while a Google build still reports false.
            assertEquals(if (google) "idfa_counter=false&idfa_platform=google" else null, counted())
            assertEquals(if (google) "false" else "", googleAdsId())
        } finally { server.stop(0) }
    }
}
