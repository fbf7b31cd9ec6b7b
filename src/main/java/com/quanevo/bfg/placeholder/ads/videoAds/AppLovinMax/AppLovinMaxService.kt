/*
 * Implements VideoAdsService on AppLovin MAX by delegating to one interstitial listener and one
 * rewarded listener, which push all events to native code. Create must run first: it selects MAX
 * mediation, starts SDK initialization and requests both initial loads. A show call made before
 * that finds no ready ad and reports failure.
 */
package com.quanevo.bfg.placeholder.ads.videoAds.AppLovinMax

import android.app.Activity

import com.applovin.sdk.AppLovinSdk
import com.quanevo.bfg.placeholder.Util
import com.quanevo.bfg.placeholder.ads.videoAds.VideoAdsService
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageListener

class AppLovinMaxService(private val activity: Activity,
                         private val listener: NativeMessageListener
): VideoAdsService {

    private val logTag = javaClass.simpleName

    private val MAX_MEDIATION_PROVIDER = "max"

    /**
     * Created on first use, normally in Create; both share the activity and native listener.
     */
    private val interstitialListener by lazy { AppLovinMaxInterstitialListener(activity, listener) }
    private val videoListener by lazy { AppLovinMaxVideoListener(activity, listener) }

    override fun Create() {
        with(AppLovinSdk.getInstance(activity)) {
            setMediationProvider(MAX_MEDIATION_PROVIDER)
        }
        // Initialization completion is ignored; the loads below are requested right after starting
        // it.
        AppLovinSdk.initializeSdk(activity) { }
        interstitialListener.init()
        videoListener.init()
    }

    override fun setNativeMessageListener(listener: NativeMessageListener) {
        // Always throws; the native listener can only be supplied through the constructor.
        throw NotImplementedError("An operation is not implemented: Not yet implemented")
    }

    override fun onPause() { }

    override fun onResume() { }

    override fun loadInterstitialAds() {
        Util.debugLog(logTag, "loadInterstitialAds")

        // The listener pushes INTERSTITIAL_ADS_READY when the load succeeds.
        interstitialListener.init()
    }

    override fun showInterstitialAds(placementName: String?) {
        Util.debugLog(logTag, "showInterstitialAds${if (!placementName.isNullOrEmpty()) " with $placementName" else ""}")
        interstitialListener.showAd()
    }

    override fun showVideoAds(placementName: String?) {
        Util.debugLog(logTag, "showVideoAds${if (!placementName.isNullOrEmpty()) " with $placementName" else ""}")
        videoListener.showAd()
    }
}
