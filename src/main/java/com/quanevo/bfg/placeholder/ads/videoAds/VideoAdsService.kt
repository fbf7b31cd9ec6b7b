package com.quanevo.bfg.placeholder.ads.videoAds

import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageListener

/**
 * Implementations report outcomes asynchronously as VideoAdsEventType codes through
 * NativeMessageListener. No method returns a result.
 */
interface VideoAdsService {

    fun Create()

    fun onResume()

    fun onPause()

    /**
     * Подписка на уведомление от механизма нотификации JAVA -> NATIVE
     */
    fun setNativeMessageListener(listener: NativeMessageListener)

    /**
     * Метод будет вызван для загрузки коммерческого видео
     */
    fun loadInterstitialAds()

    /**
     * Метод будет вызван для показа коммерческого видео
     */
    fun showInterstitialAds(placementName: String? = null)

    /**
     * Метод будет вызван для показа видео за вознограждение
     */
    fun showVideoAds(placementName: String? = null)
}
