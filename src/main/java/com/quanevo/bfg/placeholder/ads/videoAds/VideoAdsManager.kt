/*
 * Picks one VideoAdsService at construction and drives it from two sides. Activity lifecycle
 * callbacks forward create, pause and resume to it. Requests arriving through
 * CallJava.VideoAdsManagerListener are moved onto the UI thread before they reach the service.
 * Results go back to native code through the NativeMessageListener given to the service, not
 * through this class.
 */
package com.quanevo.bfg.placeholder.ads.videoAds

import android.app.Activity
import android.content.Intent

import com.quanevo.bfg.placeholder.ads.videoAds.AppLovinMax.AppLovinMaxService
import com.quanevo.bfg.placeholder.ads.videoAds.IronSource.IronSourceService
import com.quanevo.bfg.placeholder.helpers.ActivityObserver
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageListener
import com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava.CallJava

/**
 * Обертка для сервиса видеорекламы
 */
class VideoAdsManager(private val activity: Activity, private val nativeMessageListener: NativeMessageListener):
    ActivityObserver, CallJava.VideoAdsManagerListener {

    enum class Provider {
        NONE,
        APPLOVIN,
        APPODEAL,
        IRONSOURCE,
    }

    private val videoAdsService: VideoAdsService

    override var activityObserverPriority = ActivityObserver.Priority.STANDARD

    init {
        /**
         * Текущий используемы коннектор, поумолчани APPLOVIN
         */
        val currentProvider = Provider.APPLOVIN

        // With currentProvider fixed at APPLOVIN this always builds AppLovinMaxService; NONE and
        // APPODEAL would fall back to VideoAdsMock.
        videoAdsService = when(currentProvider){
            Provider.APPLOVIN -> AppLovinMaxService(activity, nativeMessageListener)
            Provider.IRONSOURCE -> IronSourceService(activity,nativeMessageListener)
            else -> VideoAdsMock()
        }
    }

    /** LifeCircle function */
    override fun onAddInObserversList() { }
    override fun onActivityStart() { }
    override fun onActivityStop() { }
    override fun onActivityResume() { videoAdsService.onResume() }
    override fun onActivityPause() { videoAdsService.onPause() }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) { }
    override fun onActivityDestroy() { }
    override fun onActivityBackPressed() {  }
    /**
     * The service's Create starts SDK setup and the first loads, so it must come before any show
     * request that expects a ready ad.
     */
    override fun onActivityCreate() { videoAdsService.Create() }
    override fun onActivityNewIntent(intent: Intent) {  }

    /**
     * Метод будет вызван для загрузки коммерческого видео
     */
    override fun loadInterstitialAds() { activity.runOnUiThread { videoAdsService.loadInterstitialAds() } }

    /**
     * Метод будет вызван для показа коммерческого видео
     */
    override fun showInterstitialAds(placement: String?) { activity.runOnUiThread { videoAdsService.showInterstitialAds(placement) } }

    /**
     * Метод будет вызван для показа видео за вознограждение
     */
    override fun showVideoAds(placement: String?) { activity.runOnUiThread { videoAdsService.showVideoAds(placement) } }
}
