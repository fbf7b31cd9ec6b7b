/*
 * Implements VideoAdsService with empty methods, the fallback VideoAdsManager uses for providers
 * without a service: calls return immediately and no event reaches native code.
 */
package com.quanevo.bfg.placeholder.ads.videoAds

import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageListener

/**
 * Пустышка для сервиса видеорекламы
 */
class VideoAdsMock(): VideoAdsService {
    override fun Create() {  }
    override fun onResume() {  }
    override fun onPause() {  }
    override fun setNativeMessageListener(listener: NativeMessageListener) {  }
    override fun loadInterstitialAds() {  }
    override fun showInterstitialAds(placementName: String?) {  }
    override fun showVideoAds(placementName: String?) { }
}
