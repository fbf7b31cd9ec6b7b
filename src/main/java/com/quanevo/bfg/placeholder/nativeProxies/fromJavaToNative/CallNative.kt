/*
 * Declares the JNI entry points through which Kotlin code hands events to native code. Each
 * external function has no Kotlin body and is bound to a native implementation, so calling one
 * before the library that implements it is loaded throws UnsatisfiedLinkError. The nested objects
 * only group the calls by topic, such as app, activity and surface lifecycle, input, messages,
 * network, purchases and server replies. None of them holds state; ordering and threading are left
 * to callers such as NativeInputProcessor and NativeMessageProcessor, which queue events and
 * forward them in batches.
 */
package com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative

import android.content.res.AssetManager
import android.content.res.Configuration
import android.view.Surface
import com.quanevo.bfg.placeholder.QuaneVoActivity

object CallNative {
    object AppLifecycle {
        /**
         * Hands the package name, both version strings, the three storage paths, the AssetManager
         * and a width and height over in a single call.
         */
        external fun onCreate(
            packageName: String,
            versionCode: String,
            versionName: String,
            internalDataDir: String,
            obbDir: String,
            externalDataDir: String,
            assetManager: AssetManager,
            width: Int,
            height: Int
        )
        external fun onDestroy()
        external fun onStart()
        external fun onResume()
        external fun onPause()
        external fun onStop()
        external fun onConfigurationChanged(config: Configuration)
    }

    object ActivityLifecycle {
        external fun onCreate(activity: QuaneVoActivity)
        external fun onDestroy(activity: QuaneVoActivity)
        external fun onStart(activity: QuaneVoActivity)
        external fun onResume(activity: QuaneVoActivity)
        external fun onPause(activity: QuaneVoActivity)
        external fun onStop(activity: QuaneVoActivity)
    }

    object SurfaceLifecycle {
        external fun onCreated(surface: Surface)
        external fun onDestroyed(surface: Surface)
        external fun onChanged(surface: Surface, format: Int, width: Int, height: Int)
    }

    object Input {
        /**
         * Of the two overloads, the six-argument form also carries the touch's start point, and it
         * is the one NativeInputProcessor uses for single touches.
         */
        external fun onTouchEvent(id: Int, action: Int, start_x: Int, start_y: Int, x: Int, y: Int)
        external fun onTouchEvent(id: Int, action: Int, x: Int, y: Int)
        external fun onMultitouchEvent(point0_start_x: Int, point0_start_y: Int, point0_pos_x: Int, point0_pos_y: Int,
                                        point1_start_x: Int, point1_start_y: Int, point1_pos_x: Int, point1_pos_y: Int)
        external fun onKeyEvent(action: Int, uniKeyCode: Int, keyCode: Int)
    }

    object Message {
        /**
         * The three send overloads match the zero, one and two string argument cases that
         * NativeMessageProcessor dispatches on.
         */
        external fun send(id: Int)
        external fun send(id: Int, srArg1: String)
        external fun send(id: Int, srArg1: String, srArg2: String)
    }

    object NetworkConnection {
        external fun onAvailable()
        external fun onLost()
    }

    object GameUnlock {
        external fun onSuccess()
        external fun onFailure()
    }

    object Billing {
        external fun onInitilizationComplete()
    }

    object AssetsDownload {
        external fun started()
        external fun completedOne()
        external fun completedAll()
    }

    object Sound {
        external fun mute()
        external fun unmute()
    }

    object Permission {
        external fun showUI()
        external fun onGranded()
    }

    object Other {
        external fun onFirebaseConfigFetchResult(nResult: Int, keys: Array<String>, values: Array<String>)
        external fun shoudSendRevData(): Boolean
    }

    object PurchaseItemResult {
        external fun onSuccess(sku: String)
        external fun onFailure()
        external fun onRestore(sku: String)
    }

    object ServerHelper {
        /**
         * callbackAddr goes through unchanged as a Long, alongside either the response text or the
         * error message.
         */
        external fun onRequestComplete(callbackAddr: Long, response: String)
        external fun onRequestError(callbackAddr: Long, localizedMessage: String)
    }
}
