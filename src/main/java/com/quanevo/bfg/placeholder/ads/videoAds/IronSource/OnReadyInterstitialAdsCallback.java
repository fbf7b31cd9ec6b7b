/*
 * Declares a single no-argument callback, onReadyInterstitialAds, for implementers to receive.
 */
package com.quanevo.bfg.placeholder.ads.videoAds.IronSource;

public interface OnReadyInterstitialAdsCallback
{
    void onReadyInterstitialAds();
}
