/*
 * A GLSurfaceView renderer that draws nothing and records state for its NotGameView: readiness
 * flags set by onAnalyticsReady, setGameResourcesReady and onPermissionReady, plus the input and
 * native-message processors passed in through setters. The surface callbacks, which GLSurfaceView
 * invokes on its render thread, store the surface size and mark the surface ready. isInteractive
 * returns false regardless of any of these flags.
 */
package com.quanevo.bfg.placeholder;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageProcessor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class NotGameViewRender implements GLSurfaceView.Renderer
{
    /**
     * Callback for a notification that purchases have been retrieved.
     */
    interface BillingServiceListener
    {
        void onGetPurchases();
    }

    /**
     * Keeps the activity and the view whose size onSurfaceCreated reads.
     */
    public NotGameViewRender(QuaneVoActivity in_activity, NotGameView in_view)
    {
        m_activity = in_activity;
        m_view = in_view;
    }

    public void SetGameViewInputProcessor(GameInputProcessor in_GameInputProcessor)
    {
        m_GameInputProcessor = in_GameInputProcessor;
    }
    public void SetGameNativeMsgProcessor(NativeMessageProcessor in_GameNativeMsgProcessor)
    {
        m_GameNativeMsgProcessor = in_GameNativeMsgProcessor;
    }
    public void onAnalyticsReady()
    {
        m_bAnalyticsReady = true;
    }
    /**
     * Unlike the other readiness setters, this one can also clear its flag.
     */
    public void setGameResourcesReady(boolean bVal)
    {
        m_bResourcesReady = bVal;
    }
    public void onPermissionReady()
    {
        m_bPermissionReady = true;
    }

    public void setBillingServiceListener(BillingServiceListener in_billingServiceListener)
    {

    }

    private QuaneVoActivity m_activity;
    private NotGameView m_view;

    private GameInputProcessor m_GameInputProcessor;
    private NativeMessageProcessor m_GameNativeMsgProcessor;
    private boolean m_bResourcesReady = false;
    private boolean m_bSurfaceReady = false;
    private boolean m_bNativeInited = false;
    private boolean m_bPermissionReady = false;
    private boolean m_bMoreGamesShown = false;
    private boolean m_bAnalyticsReady = false;

    /**
     * Surface size in pixels, zero until onSurfaceCreated or onSurfaceChanged runs.
     */
    private int m_nSurfaceWidth = 0;
    private int m_nSurfaceHeight = 0;

    private BillingServiceListener m_billingServiceListener;

    public boolean isInteractive()
    {
        return false;
    }

    @Override
    public void onDrawFrame(GL10 gl){}
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        Log.d("GameViewRender", "onSurfaceCreated");
        // The view's current size is only a first value; onSurfaceChanged, which GLSurfaceView
        // calls after creation, replaces it with the surface's real size.
        m_nSurfaceWidth = m_view.getWidth();
        m_nSurfaceHeight = m_view.getHeight();
    }
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        Log.d("GameViewRender", "onSurfaceChanged");
        // The surface counts as ready only once its size is known, not at creation.
        m_bSurfaceReady = true;
        m_nSurfaceWidth = width;
        m_nSurfaceHeight = height;
    }

    private void checkForNativeInit(){}

    public void setFlagMoreGamesShown()
    {

    }
}
