/*
 * Wraps the IronSource SDK behind VideoAdsService for rewarded video and interstitial ads,
 * reporting results to native code through the two listener objects it owns. The constructor
 * builds the listeners and wires both to one NativeMessageListener; Create registers them with the
 * SDK and starts initialization, and the SDK's InitializationListener later sets m_bInitialized.
 * Show and load calls that find no ad or no connection invoke the listeners' failure callbacks
 * directly, so native code receives the same failure event whether the SDK or this class found the
 * problem. onPause and onResume forward activity lifecycle to the SDK.
 */
package com.quanevo.bfg.placeholder.ads.videoAds.IronSource;

import android.app.Activity;
import android.util.Log;

import com.quanevo.bfg.placeholder.ads.videoAds.VideoAdsService;
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageListener;
import com.quanevo.bfg.placeholder.nativeProxies.fromNativeToJava.CallJava;
import com.quanevo.cc5.BuildConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InitializationListener;

public class IronSourceService implements VideoAdsService
{
    private final String TAG = "IronSourceService";
    private IronSourceVideoListener m_VideoListener;
    private IronSourceInterstitialListener m_InterstitialListener;
    private boolean m_bInitialized;
    private Activity m_Activity;

    private static String m_srAppKey = "YOUR_IRONSOURCE_APP_KEY";

    public IronSourceService(Activity in_Activity, NativeMessageListener messageListener)
    {
        m_Activity = in_Activity;

        m_VideoListener = new IronSourceVideoListener();
        m_InterstitialListener = new IronSourceInterstitialListener();
        setNativeMessageListener(messageListener);
        m_bInitialized = false;

    }
    public boolean isInitialized()
    {
        return m_bInitialized;
    }

    private void initialize()
    {
        // The flag is set only from the SDK's completion callback, so isInitialized stays false
        // between the init call and that callback, and autoInit may call init again in that
        // window.
        InitializationListener listener = () -> m_bInitialized = true;

        IronSource.init(m_Activity, m_srAppKey,
                listener,
                IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
    }

    /**
     * Starts initialization only if the completion callback has not yet fired.
     */
    private void autoInit()
    {
        if(!isInitialized())
            initialize();
    }


    public void Create()
    {
        Log.d(TAG, String.format("onCreate. AppKey: %s",m_srAppKey));


        // Registering listeners before init means events raised during or right after
        // initialization already have a receiver.
        IronSource.setRewardedVideoListener(m_VideoListener);
        IronSource.setInterstitialListener(m_InterstitialListener);

        initialize();
    }

    public void showVideoAds(String in_srPlacement)
    {
        // With a placement, availability is checked without autoInit; a null placement runs
        // autoInit first and then uses the SDK's default placement.
        if(in_srPlacement != null)
        {
            Log.d(TAG, "showVideoAds for " + in_srPlacement);
            if (IronSource.isRewardedVideoAvailable())
            {
                IronSource.showRewardedVideo(in_srPlacement);
            }
            else
                m_VideoListener.onRewardedVideoAdShowFailed(
                        new IronSourceError(509,"No video Ads available"));
        }
        else
        {
            Log.d(TAG, "showVideoAds");
            // As with a placement, unavailability is reported as a show failure with error code
            // 509.
            autoInit();
            if(IronSource.isRewardedVideoAvailable())
            {
                IronSource.showRewardedVideo();
            }
            else
                m_VideoListener.onRewardedVideoAdShowFailed(
                        new IronSourceError(509,"No video Ads available"));
        }
    }

    public void loadInterstitialAds()
    {
        autoInit();
        // Loading needs all three: the interstitial build flag, completed initialization and a
        // network connection. Because isInitialized stays false until the SDK callback, a call
        // that has just triggered initialization reports failure unless that callback has already
        // run.
        if(BuildConfig.IRON_SOURCE_INTERSTITIAL && isInitialized() && CallJava.hasConnection() )
        {
            Log.d(TAG, "loadInterstitialAds");

            IronSource.loadInterstitial();
        }
        else
            m_InterstitialListener.onInterstitialAdLoadFailed(new IronSourceError(520,"No internet available"));
    }

    public void showInterstitialAds(String in_srPlacement)
    {
        if(in_srPlacement != null)
        {
            // If no interstitial is ready or the placement is capped, nothing is shown and no
            // callback is raised.
            boolean bIsAvailable = IronSource.isInterstitialReady();
            if(bIsAvailable
                && !IronSource.isInterstitialPlacementCapped(in_srPlacement))
            {
                Log.d(TAG, "showInterstitialAds for " + in_srPlacement);
                IronSource.showInterstitial(in_srPlacement);
            }
        }
        else
        {
            // A null placement is replaced by "DefaultInterstitial" and handled by the named
            // branch.
            showInterstitialAds("DefaultInterstitial");
        }
    }

    public void onPause()
    {
        IronSource.onPause(m_Activity);
    }

    public void onResume()
    {
        IronSource.onResume(m_Activity);
    }

    /**
     * Replaces the target of both listeners at once, so rewarded and interstitial events always go
     * to the same receiver.
     */
    @Override
    public void setNativeMessageListener(NativeMessageListener messageListener)
    {
        m_InterstitialListener.setNativeMessageListener(messageListener);
        m_VideoListener.setNativeMessageListener(messageListener);
    }
}
