/*
 * Checks the video ad layer's path to the engine, read back as Message.send(8000, code) lines from
 * the engine log. It covers the loads at create, show and load calls through both native entry
 * classes, the listener callbacks, revenue reports to the ROI dependency and Firebase, IronSource
 * failures, and the retry delays after a failed rewarded load. No ad fills here, so loads fail and
 * a rewarded show produces a toast.
 */
package com.quanevo.bfg.placeholder.ads.videoAds

import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.quanevo.analytics.AdsDataModel
import com.quanevo.analytics.roi.ROIComputable
import com.quanevo.analytics.roi.RoiBuilder
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.ads.videoAds.AppLovinMax.AppLovinMaxInterstitialListener
import com.quanevo.bfg.placeholder.ads.videoAds.AppLovinMax.AppLovinMaxVideoListener
import com.quanevo.bfg.placeholder.ads.videoAds.IronSource.IronSourceService
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageProcessor
import com.quanevo.bfg.placeholder.nativeProxies.JProxyJava
import com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava.CallJava
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

class VideoAdsTest : AppHost() {
    /**
     * substring(19) skips "Message.send(8000, " (13 + 4 + 2 characters), and trimming the closing
     * parenthesis leaves just the code.
     */
    private fun codes() = engineCalls().filter { it.startsWith("Message.send(8000, ") }.map { it.substring(19).trimEnd(')').toInt() }
    /**
     * Polls for up to 30 seconds of real time with idling between checks, then asserts, so a
     * timeout fails the test.
     */
    private fun waitFor(cond: () -> Boolean) { val end = System.currentTimeMillis() + 30_000; while (!cond() && System.currentTimeMillis() < end) { Thread.sleep(30); idle() }; assertTrue(cond()) }
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    @Test
    fun adsLoadAtCreateAndEachEventReachesTheEngine() {
        val act = launch()
        // Waits until both codes from the load attempts made at create are logged, so later
        // comparisons start after them.
        waitFor { codes().containsAll(listOf(5, 14)) } // both loads tried at create; nothing fills here
        // Each entry pairs an engine call with the single code it must produce and the toast it
        // must show, null for none.
        listOf<Triple<() -> Unit, Int, String?>>(Triple({ CallJava.showVideoAds() }, 4, "ADS is not available, try again in a few minutes."),
            Triple({ JProxyJava.showVideoAds("p") }, 4, "ADS is not available, try again in a few minutes."),
            Triple({ CallJava.showInterstitialAds("p") }, 14, null), Triple({ JProxyJava.showInterstitialAds() }, 14, null)
        ).forEach { (call, code, toast) ->
            ShadowToast.reset(); val n = codes().size
            // Runs the call off the main thread as the engine would; idle then runs the
            // main-thread work it posted, such as the toast.
            engine(call); idle()
            assertEquals(listOf(code), codes().drop(n))
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        for (load in listOf({ CallJava.loadInterstitialAds() }, { JProxyJava.loadInterstitialAds() })) {
            val n = codes().size
            // The rewarded ad's own reload may fail in between: only the interstitial's codes count here.
            engine(load); waitFor { codes().drop(n).filter { it != VideoAdsEventType.REWARD_ADS_FAILED_LOADING } == listOf(14) }
        }

        // What the SDK reports once it fills, to the app's own listeners
        val service = act.videoAdsManager.field<Any>("videoAdsService")
        // A Kotlin lazy property is stored in a field named after it plus $delegate; reading value
        // creates the listener if it doesn't exist yet.
        val inter = service.field<Lazy<AppLovinMaxInterstitialListener>>("interstitialListener\$delegate").value
        val video = service.field<Lazy<AppLovinMaxVideoListener>>("videoListener\$delegate").value
        // A dynamic proxy implements MaxAd, answering only these four getters and returning null
        // from every other method.
        val ad = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MaxAd::class.java)) { _, m, _ ->
            mapOf("getNetworkName" to "net", "getFormat" to MaxAdFormat.REWARDED, "getAdUnitId" to "unit", "getRevenue" to 0.25)[m.name] } as MaxAd
        // Each callback must report its code synchronously, so the engine's last line right after
        // the call is its message.
        listOf({ inter.onAdLoaded(ad) } to 15, { inter.onAdDisplayed(ad) } to 11, { inter.onAdHidden(ad) } to 12,
            { inter.onAdDisplayFailed(ad, null) } to 14, { video.onAdLoaded(ad) } to 6, { video.onRewardedVideoStarted(ad) } to 1,
            { video.onRewardedVideoCompleted(ad) } to 2, { video.onUserRewarded(ad, null) } to 3, { video.onAdDisplayFailed(ad, null) } to 4
        ).forEach { (callback, code) -> callback(); assertEquals("Message.send(8000, $code)", engineCalls().last()) }

        val roi = mutableListOf<AdsDataModel>()
        // Replaces the ROI dependency with one that records every AdsDataModel passed to
        // sendRevenue.
        App.app.mRoiBuilderAds = RoiBuilder.Builder().addDependency(object : ROIComputable {
            override fun start(context: Context, isDebug: Boolean) {}
            override fun sendRevenue() {}
            override fun sendRevenue(params: AdsDataModel) { roi += params }
            override fun stop() {}
        }).build()
        inter.onAdRevenuePaid(ad); video.onAdRevenuePaid(ad)
        // Built from the proxy's answers: network "net", the rewarded format's label, unit "unit"
        // and revenue 0.25, with platform appLovin and currency USD.
        val paid = AdsDataModel("appLovin", "net", MaxAdFormat.REWARDED.label, "unit", 0.25, "USD")
        assertEquals(listOf(paid, paid), roi)
        // Each paid revenue also logs an ad_impression Firebase event carrying the same platform,
        // source, value and currency.
        assertEquals(List(2) { "ad_impression appLovin net 0.25 USD" }, firebaseEvents().takeLast(2).map {
            with(it.second) { "${it.first} ${get("ad_platform")} ${get("ad_source")} ${get("value")} ${get("currency")}" } })
    }

    @Test
    fun ironSourceFailuresReachTheEngine() {
        val act = launch()
        waitFor { codes().containsAll(listOf(5, 14)) }
        // Built and started directly, apart from the activity, with the native message processor
        // as its output.
        val service = IronSourceService(act, NativeMessageProcessor).apply { Create() }
        val n = codes().size
        // With nothing loaded, showing gives code 4 and loading gives code 14.
        service.showVideoAds(null); service.loadInterstitialAds(); idle()
        assertEquals(listOf(4, 14), codes().drop(n))
    }

    @Test
    fun aFailedLoadRetriesWithBackOff() {
        launch()
        fun failures() = codes().count { it == VideoAdsEventType.REWARD_ADS_FAILED_LOADING }
        waitFor { failures() == 1 }
        // The retry delay doubles from 2 seconds up to a 64-second cap. For each step, looper time
        // is advanced to 1 ms short of the delay and no new failure may appear; one more
        // millisecond triggers the retry, which fails again. For example, after the first failure
        // the retry fires at 2000 ms, not at 1999 ms.
        for (seconds in listOf(2L, 4, 8, 16, 32, 64, 64)) {
            val n = failures()
            idle(seconds * 1000 - 1); Thread.sleep(150); idle()
            assertEquals(n, failures())
            idle(1); waitFor { failures() == n + 1 }
        }
    }
}
