/*
 * Owns the MAX rewarded ad and reports its lifecycle to native code as OnVideoAdsShowed messages
 * with VideoAdsEventType codes. init starts the first load. Callbacks reload after the ad closes
 * or fails to display, and retry failed loads with delays keyed by retryAttempt. Unlike the
 * interstitial listener, load failures use REWARD_ADS_FAILED_LOADING and closing sends no message.
 * Paid revenue goes to the ROI builder and analytics.
 */
package com.quanevo.bfg.placeholder.ads.videoAds.AppLovinMax

import android.app.Activity
import android.os.Handler

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.quanevo.analytics.AdsDataModel
import com.quanevo.analytics.AnalyticsWrapper
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.Util
import com.quanevo.bfg.placeholder.ads.videoAds.VideoAdsEventType
import com.quanevo.bfg.placeholder.helpers.helperFuncs
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessage
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageListener

import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow

class AppLovinMaxVideoListener(private val activity: Activity,
                     private val nativeMessageListener: NativeMessageListener
): MaxRewardedAdListener, MaxAdRevenueListener {

    private val logTag = javaClass.simpleName

    /**
     * Obtained on first access, usually from init, with listeners registered before the first
     * loadAd.
     */
    private val rewardedAd: MaxRewardedAd by lazy {
        MaxRewardedAd.getInstance("YOUR_MAX_REWARDED_AD_UNIT_ID", activity).apply {
            setListener(this@AppLovinMaxVideoListener)
            setRevenueListener(this@AppLovinMaxVideoListener)
        }
    }

    /**
     * Count of load failures since the last success; sets the retry delay and resets in
     * onAdLoaded.
     */
    private var retryAttempt = 0

    init { Util.debugLog(logTag, "AppLovinMaxVideoListener with AD Unit: YOUR_MAX_REWARDED_AD_UNIT_ID") }

    fun init() { rewardedAd.loadAd() }

    fun showAd() {
        Util.debugLog(logTag, "showAd")
        if (rewardedAd == null) return
        // When nothing is loaded, native code gets REWARD_ADS_FAILED and the user gets a toast,
        // but no load is requested here.
        if (!rewardedAd.isReady) {
            nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed, VideoAdsEventType.REWARD_ADS_FAILED.toString())
            helperFuncs.showQuickToast("ADS is not available, try again in a few minutes.")
            return
        }
        rewardedAd.showAd()
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        val networkName = ad.networkName
        val format = ad.format.label
        val adUnitId = ad.adUnitId
        val revenue = ad.revenue
        // Revenue is reported as USD under the "appLovin" source, as in the interstitial listener.
        val currency = "USD"

        val adsDataModel = AdsDataModel("appLovin", networkName, format, adUnitId, revenue, currency)

        // Send revenue to ROI builder
        App.app.mRoiBuilderAds.sendRevenue(adsDataModel)

        // Send revenue to analytics
        AnalyticsWrapper.sendRevenueAds(activity, adsDataModel)
    }

    /**
     * Sends code 3, kept separate from the started (1) and ended (2) codes below.
     */
    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) { Util.debugLog(logTag, "onUserRewarded")
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed, VideoAdsEventType.REWARD_ADS_REWARDED.toString()) }

    override fun onRewardedVideoStarted(ad: MaxAd?) { Util.debugLog(logTag, "onRewardedVideoStarted")
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed, VideoAdsEventType.REWARD_ADS_STARTED.toString()) }

    override fun onRewardedVideoCompleted(ad: MaxAd?) { Util.debugLog(logTag, "onRewardedVideoCompleted")
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed, VideoAdsEventType.REWARD_ADS_ENDED.toString()) }

    override fun onAdLoaded(ad: MaxAd?) { Util.debugLog(logTag, "onAdLoaded")
        // Success ends the failure streak, so the next retry waits 2 seconds again.
        retryAttempt = 0
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed, VideoAdsEventType.REWARD_ADS_READY.toString()) }

    override fun onAdDisplayed(ad: MaxAd?) { Util.debugLog(logTag, "onAdDisplayed") }

    /**
     * Closing starts the next load but sends native code nothing.
     */
    override fun onAdHidden(ad: MaxAd?) { Util.debugLog(logTag, "onAdHidden")
        rewardedAd.loadAd() }

    override fun onAdClicked(ad: MaxAd?) { Util.debugLog(logTag, "onAdClicked") }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) { Util.debugLog(logTag, "onAdLoadFailed with error: $error")
        // Code 5 marks a load failure, distinct from code 4 for show failures.
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed, VideoAdsEventType.REWARD_ADS_FAILED_LOADING.toString())
        retryAttempt++
        // Exponential back-off, capped at 64 seconds
        val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(min(6, retryAttempt)).toLong())
        // The retry runs on the looper of the thread that delivered this callback.
        Handler().postDelayed({ rewardedAd.loadAd() }, delayMillis)
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) { Util.debugLog(logTag, "onAdDisplayFailed with error: $error")
        // Reloads before reporting REWARD_ADS_FAILED, so a new ad is already requested whatever
        // native code does next.
        rewardedAd.loadAd()
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed, VideoAdsEventType.REWARD_ADS_FAILED.toString())
    }
}
