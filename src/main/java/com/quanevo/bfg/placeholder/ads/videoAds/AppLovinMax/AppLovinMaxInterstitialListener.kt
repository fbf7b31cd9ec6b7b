/*
 * Owns one MAX interstitial and reports its lifecycle to native code as OnVideoAdsShowed messages
 * carrying VideoAdsEventType codes. init starts the first load. After that, SDK callbacks keep an
 * ad loaded: they reload after the ad is hidden or fails to display, and retry failed loads with
 * growing delays. retryAttempt is the only mutable state, shared by the load callbacks. Paid
 * revenue goes to the ROI builder and analytics.
 */
package com.quanevo.bfg.placeholder.ads.videoAds.AppLovinMax

import android.app.Activity
import android.os.Handler
import android.util.Log

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.quanevo.analytics.AdsDataModel
import com.quanevo.analytics.AnalyticsWrapper
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.Util
import com.quanevo.bfg.placeholder.ads.videoAds.VideoAdsEventType
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessage
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageListener

import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class AppLovinMaxInterstitialListener(private val activity: Activity,
                                      private val nativeMessageListener: NativeMessageListener
): MaxAdListener, MaxAdRevenueListener {

    private val logTag = javaClass.simpleName

    /**
     * Built on first access, normally from init, with this object registered as ad and revenue
     * listener before any load starts.
     */
    private val interstitialAd: MaxInterstitialAd by lazy {
        MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", activity).apply {
            setListener(this@AppLovinMaxInterstitialListener)
            setRevenueListener(this@AppLovinMaxInterstitialListener)
        }
    }

    /**
     * Consecutive load failures since the last successful load; sets the retry delay.
     */
    private var retryAttempt = 0

    init { Util.debugLog(logTag, "AppLovinMaxInterstitialListener with AD Unit: YOUR_MAX_INTERSTITIAL_AD_UNIT_ID") }

    fun init() {
        interstitialAd.loadAd()
    }

    fun showAd() {
        Log.d(logTag, "showAd")
        if (interstitialAd == null) return
        // An unready ad is only reported as FAILED here; no new load is requested.
        if (!interstitialAd.isReady) { nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed, VideoAdsEventType.INTERSTITIAL_ADS_FAILED.toString()); return }
        interstitialAd.showAd()
    }


    override fun onAdClicked(ad: MaxAd?) {
        Log.d(logTag, "onAdClicked")
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        Log.d(logTag, "onAdDisplayed")
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed, VideoAdsEventType.INTERSTITIAL_ADS_OPENED.toString())
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        Log.d(logTag, "onAdDisplayFailed with error: $error")
        // Reloads first so a fresh ad is already requested when native code hears of the failure.
        interstitialAd.loadAd()
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed, VideoAdsEventType.INTERSTITIAL_ADS_FAILED.toString())
    }

    override fun onAdHidden(ad: MaxAd?) {
        Log.d(logTag, "onAdHidden")
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed, VideoAdsEventType.INTERSTITIAL_ADS_CLOSED.toString())
        // Starts the next load right after closing so a later showAd can find a ready ad.
        interstitialAd.loadAd()
    }

    override fun onAdLoaded(ad: MaxAd?) {
        Log.d(logTag, "onAdLoaded")
        // Success ends the failure streak, so the next failure waits 2 seconds again.
        retryAttempt = 0
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed, VideoAdsEventType.INTERSTITIAL_ADS_READY.toString())
    }

    override fun onAdLoadFailed(ad: String?, error: MaxError?) {
        Log.d(logTag, "onAdLoadFailed with error: $error")
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed, VideoAdsEventType.INTERSTITIAL_ADS_FAILED.toString())
        retryAttempt++
        // Exponential back-off, capped at 64 seconds
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, retryAttempt)).toLong())
        // Handler() binds to the looper of the thread running this callback.
        Handler().postDelayed({ interstitialAd.loadAd() }, delayMillis)
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        val revenue = ad.revenue
        val networkName = ad.networkName
        val format = ad.format.label
        val adUnitId = ad.adUnitId
        // Every revenue event is labelled USD with "appLovin" as the mediation source.
        val currency = "USD"

        val adsDataModel = AdsDataModel("appLovin", networkName, format, adUnitId, revenue, currency)

        // Send revenue to ROI builder
        App.app.mRoiBuilderAds.sendRevenue(adsDataModel)

        // Send revenue to analytics
        AnalyticsWrapper.sendRevenueAds(activity, adsDataModel)
    }

}
