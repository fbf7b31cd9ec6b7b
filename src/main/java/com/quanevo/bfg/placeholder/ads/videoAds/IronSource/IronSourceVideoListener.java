/*
 * Relays the IronSource SDK's rewarded video callbacks to native code. Start, end, reward and
 * show-failure callbacks push an OnVideoAdsShowed message carrying the string form of the matching
 * VideoAdsEventType; open, close, availability change and click are only logged. IronSourceService
 * also calls onRewardedVideoAdShowFailed itself when no video is available, so native code
 * receives REWARD_ADS_FAILED in both cases.
 */
package com.quanevo.bfg.placeholder.ads.videoAds.IronSource;

import android.util.Log;

import com.quanevo.bfg.placeholder.ads.videoAds.VideoAdsEventType;
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessage;
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSourceVideoListener implements RewardedVideoListener
{
    private final String TAG = "IronSourceVideoListener";


    @Override
    public void onRewardedVideoAdOpened()
    {
        Log.d(TAG, "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoAdClosed()
    {
        Log.d(TAG, "onRewardedVideoAdClosed");
    }

    /**
     * The new availability value is ignored, so native code learns about availability only through
     * show attempts.
     */
    @Override
    public void onRewardedVideoAvailabilityChanged(boolean b)
    {
        Log.d(TAG, "onRewardedVideoAvailabilityChanged");
    }

    @Override
    public void onRewardedVideoAdStarted()
    {
        Log.d(TAG, "onRewardedVideoAdStarted");
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed,
                String.valueOf(VideoAdsEventType.REWARD_ADS_STARTED));
    }

    @Override
    public void onRewardedVideoAdEnded()
    {
        Log.d(TAG, "onRewardedVideoAdEnded");
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed,
                String.valueOf(VideoAdsEventType.REWARD_ADS_ENDED));
    }

    /**
     * The placement's reward details are not forwarded; native code receives only the event type.
     */
    @Override
    public void onRewardedVideoAdRewarded(Placement placement)
    {
        Log.d(TAG, "onRewardedVideoAdRewarded");
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed,
                String.valueOf(VideoAdsEventType.REWARD_ADS_REWARDED));
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError)
    {
        Log.d(TAG, "onRewardedVideoAdShowFailed");
        nativeMessageListener.pushMessage(NativeMessage.ID.OnVideoAdsShowed,
                String.valueOf(VideoAdsEventType.REWARD_ADS_FAILED));
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement)
    {
        Log.d(TAG, "onRewardedVideoAdClicked");
    }

    /**
     * Null until setNativeMessageListener runs; IronSourceService sets it in its constructor,
     * before Create registers this object with the SDK.
     */
    private NativeMessageListener nativeMessageListener;

    public void setNativeMessageListener(NativeMessageListener nativeMessageListener)
    {
        this.nativeMessageListener = nativeMessageListener;
    }
}
