/*
 * Relays the IronSource SDK's interstitial ad callbacks to native code. Each callback logs its
 * name and, except for a click, pushes an OnVideoAdsShowed message whose payload is the string
 * form of a VideoAdsEventType constant, so native code tells events apart by payload rather than
 * by message ID. Load failures and show failures both map to INTERSTITIAL_ADS_FAILED.
 * setNativeMessageListener must run before any callback that pushes a message, because the
 * listener field starts null.
 */
package com.quanevo.bfg.placeholder.ads.videoAds.IronSource;

import android.util.Log;

import com.quanevo.bfg.placeholder.ads.videoAds.VideoAdsEventType;
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessage;
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSourceInterstitialListener implements InterstitialListener
{
    private final String TAG = "IronSourceIntersListen";


    @Override
    public void onInterstitialAdReady()
    {
        Log.d(TAG, "onInterstitialAdReady");
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed,
                String.valueOf(VideoAdsEventType.INTERSTITIAL_ADS_READY));
    }

    /**
     * IronSourceService.loadInterstitialAds also calls this directly with code 520 when it skips
     * loading, so a skipped load looks the same to native code as an SDK load failure.
     */
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError)
    {
        // The whole error object is logged here, whereas show failures log only the message text.
        Log.d(TAG, "onInterstitialAdLoadFailed\n" + ironSourceError.toString());
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed,
                String.valueOf(VideoAdsEventType.INTERSTITIAL_ADS_FAILED));
    }

    @Override
    public void onInterstitialAdOpened()
    {
        Log.d(TAG, "onInterstitialAdOpened");
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed,
                String.valueOf(VideoAdsEventType.INTERSTITIAL_ADS_OPENED));
    }

    @Override
    public void onInterstitialAdClosed()
    {
        Log.d(TAG, "onInterstitialAdClosed");
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed,
                String.valueOf(VideoAdsEventType.INTERSTITIAL_ADS_CLOSED));
    }

    @Override
    public void onInterstitialAdShowSucceeded()
    {
        Log.d(TAG, "onInterstitialAdShowSucceeded");
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed,
                String.valueOf(VideoAdsEventType.INTERSTITIAL_ADS_SUCCEEDED));
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError)
    {
        Log.d(TAG, "onInterstitialAdShowFailed\n" + ironSourceError.getErrorMessage());
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed,
                String.valueOf(VideoAdsEventType.INTERSTITIAL_ADS_FAILED));
    }

    @Override
    public void onInterstitialAdClicked()
    {
        Log.d(TAG, "onInterstitialAdClicked");
    }

    /**
     * Null until setNativeMessageListener runs; IronSourceService sets it in its constructor.
     */
    private NativeMessageListener nativeMessageListener;

    /**
     * IronSourceService.setNativeMessageListener also calls this to redirect events to another
     * listener.
     */
    public void setNativeMessageListener(NativeMessageListener nativeMessageListener)
    {
        this.nativeMessageListener = nativeMessageListener;
    }
}
