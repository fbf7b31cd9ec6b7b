// Stand-in for the IronSource mediation SDK (not served on this machine's registries):
// an ad network with no fill. Init completes, no rewarded video or interstitial is ever
// available, loads fail and shows fail, each reported to the set listener on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public final class IronSource
{
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    private static final int NO_FILL = 509;

    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;

    private IronSource() {}

    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits)
    {
        if (listener != null) postToMain(listener::onInitializationComplete);
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) { rewardedVideoListener = listener; }

    public static void setInterstitialListener(InterstitialListener listener) { interstitialListener = listener; }

    public static boolean isRewardedVideoAvailable() { return false; }

    public static void showRewardedVideo() { showRewardedVideo(null); }

    public static void showRewardedVideo(String placementName)
    {
        RewardedVideoListener listener = rewardedVideoListener;
        if (listener != null) postToMain(() -> listener.onRewardedVideoAdShowFailed(noFill()));
    }

    public static void loadInterstitial()
    {
        InterstitialListener listener = interstitialListener;
        if (listener != null) postToMain(() -> listener.onInterstitialAdLoadFailed(noFill()));
    }

    public static boolean isInterstitialReady() { return false; }

    public static boolean isInterstitialPlacementCapped(String placementName) { return false; }

    public static void showInterstitial(String placementName)
    {
        InterstitialListener listener = interstitialListener;
        if (listener != null) postToMain(() -> listener.onInterstitialAdShowFailed(noFill()));
    }

    /**
     * Does nothing in this stub, unlike the IronSource SDK, whose onPause and onResume are called
     * from the activity's own lifecycle methods so that the SDK can follow the activity.
     */
    public static void onPause(Activity activity) { }

    public static void onResume(Activity activity) { }

    private static IronSourceError noFill() { return new IronSourceError(NO_FILL, "No ads to show"); }

    private static void postToMain(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
