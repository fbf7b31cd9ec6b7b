/*
 * A GLSurfaceView whose readiness, message-processor, focus, analytics, permission and lifecycle
 * hooks are empty, so only touch forwarding and system-UI hiding do any work. Touches go to the
 * public m_GameInputProcessor, which a caller must assign before the first touch arrives, and
 * every touch is reported as consumed.
 */
package com.quanevo.bfg.placeholder;

import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quanevo.bfg.placeholder.input.GameInputProcessor;
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.NativeMessageProcessor;

public class NotGameView extends GLSurfaceView
{
    public GameInputProcessor m_GameInputProcessor = null;
    public NotGameViewRender m_GameViewRender;

    public NotGameView(QuaneVoActivity in_activity, AttributeSet attrs)
    {
        super(in_activity,attrs);
    }

    public void setGameResourcesReady(boolean in_bReady){}
    public void SetGameNativeMsgProcessor(NativeMessageProcessor in_GameNativeMsgProcessor){}

    public void setMoreGamesShownFlag(){}

    protected void onFocusChanged(boolean in_bFocused){}
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        m_GameInputProcessor.onTouchEvent(event);
        return true;
    }

    /**
     * Overriding without calling super means GLSurfaceView's render thread is not paused or
     * resumed by this method.
     */
    @Override
    public void onResume()
    {
        //Resume Event
    }

    @Override
    public void onPause()
    {
        //Pause Event
    }

    public void onAnalyticsReady(){};
    public void onViewPermissionReady(){}

    /**
     * Hides the navigation and status bars in sticky immersive mode while laying content out as if
     * they were absent, so the view does not resize when a swipe briefly brings the bars back.
     */
    public void hideSystemUI()
    {
        this.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Устанавливаем, чтобы по умолчанию включался режим погружения
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // Когда скрыли полосу с кнопками, скроем ещё и заголовок сверху
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
