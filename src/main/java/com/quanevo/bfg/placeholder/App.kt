/*
 * Loads the native game-launcher library when App is constructed. In onCreate it registers App for
 * process-wide lifecycle events and activity callbacks, then passes paths, assets and screen size
 * to native code. Process start, resume, pause, stop and destroy events go first to
 * NetworkAvailabilityManager and then to CallNative.AppLifecycle. The DMA and ROI builders are
 * mutable fields that start empty, so calls on them do nothing until other code assigns configured
 * instances.
 */
package com.quanevo.bfg.placeholder

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.support.multidex.MultiDex
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.quanevo.analytics.dma.DmaBuilder
import com.quanevo.analytics.roi.RoiBuilder
import com.quanevo.bfg.placeholder.nativeProxies.fromJavaToNative.CallNative
import com.quanevo.bfg.placeholder.network.NetworkAvailabilityManager
import com.quanevo.bfg.placeholder.notifications.NotificationsManager
import com.quanevo.cc5.BuildConfig
import com.google.android.gms.games.PlayGamesSdk
import com.safedk.android.internal.DexBridge
import com.safedk.android.utils.Logger

class App : MultiDexApplication(), DefaultLifecycleObserver {
    companion object {
        /**
         * Set in the init block during construction; reading it before App exists throws
         * UninitializedPropertyAccessException.
         */
        lateinit var app: App
        lateinit var LOG_TAG: String
            private set
    }

    /**
     * Created on first use, normally by onAppCreate in onCreate, unless networkManager is read
     * earlier.
     */
    private val networkAvailabilityManager: NetworkAvailabilityManager by lazy {
        NetworkAvailabilityManager(
            this
        )
    }

    internal val networkManager: NetworkAvailabilityManager
        get() = networkAvailabilityManager

    val notificationsManager = NotificationsManager()


    /**
     * Each starts with no dependencies, so its calls do nothing until it is replaced with an
     * instance from Builder.
     */
    var mDmaBuilder: DmaBuilder = DmaBuilder()

    var mRoiBuilder: RoiBuilder = RoiBuilder()
    var mRoiBuilderAds: RoiBuilder = RoiBuilder()

    /**
     * Runs before attachBaseContext and onCreate, so the native library is loaded before any
     * CallNative call. A load failure throws UnsatisfiedLinkError and stops App creation.
     */
    init {
        app = this
        LOG_TAG = javaClass.simpleName
        Log.v(LOG_TAG, "[INIT] Initializing app")
        System.loadLibrary("game-launcher")
        Log.v(LOG_TAG, "[INIT] App is initialized")
    }

    private fun onOtherActivityIsCreated(activity: Activity) {
        Log.w(LOG_TAG, "Something strange. Activity we don't know is created")
    }

    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            Log.v(LOG_TAG, "onActivityCreated: Activity class is ${activity::class.java.simpleName}")
            // Exact class match: a subclass of QuaneVoActivity goes to
            // onOtherActivityIsCreated.
            if (activity::class.java == QuaneVoActivity::class.java) {
                Log.i(LOG_TAG, "All good")
            } else
                onOtherActivityIsCreated(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            Log.v(LOG_TAG, "onActivityStarted: Activity class is ${activity::class.java.simpleName}")
        }

        override fun onActivityResumed(activity: Activity) {
            Log.v(LOG_TAG, "onActivityResumed: Activity class is ${activity::class.java.simpleName}")
        }

        override fun onActivityPaused(activity: Activity) {
            Log.v(LOG_TAG, "onActivityPaused: Activity class is ${activity::class.java.simpleName}")
        }

        override fun onActivityStopped(activity: Activity) {
            Log.v(LOG_TAG, "onActivityStopped: Activity class is ${activity::class.java.simpleName}")
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            Log.v(LOG_TAG, "onActivitySaveInstanceState: Activity class is ${activity::class.java.simpleName}")
        }

        override fun onActivityDestroyed(activity: Activity) {
            Log.v(LOG_TAG, "onActivityDestroyed: Activity class is ${activity::class.java.simpleName}")
        }
    }

    /**
     * These are process-level events from ProcessLifecycleOwner, not per-activity events. Each
     * handler updates network tracking first, then notifies native code.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        networkAvailabilityManager.onAppStart()
        CallNative.AppLifecycle.onStart()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        networkAvailabilityManager.onAppResume()
        CallNative.AppLifecycle.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        networkAvailabilityManager.onAppPause()
        CallNative.AppLifecycle.onPause()
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        networkAvailabilityManager.onAppStop()
        CallNative.AppLifecycle.onStop()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Revenue senders stop before network tracking and native shutdown. Activity callbacks are
        // unregistered last, just before the superclass call.
        mRoiBuilder.stop()
        mRoiBuilderAds.stop()
        networkAvailabilityManager.onAppDestroy()
        CallNative.AppLifecycle.onDestroy()
        unregisterActivityLifecycleCallbacks(activityCallbacks)
        super.onDestroy(owner)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        CallNative.AppLifecycle.onConfigurationChanged(newConfig)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installs secondary dex files right after the base context is attached, before onCreate
        // runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/quanevo/bfg/placeholder/App;->onCreate()V")
        // This hook runs before the superclass onCreate and before anything else App sets up.
        DexBridge.appClassOnCreateBefore(this)
        Log.d(LOG_TAG, "[INIT] onCreate")
        super<MultiDexApplication>.onCreate()

        // From here on, this instance receives the process lifecycle callbacks defined above.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        registerActivityLifecycleCallbacks(activityCallbacks)
        networkAvailabilityManager.onAppCreate()

        // Play Games is initialized only when the store is Google Play and the build flag is on.
        if(StorePlatform.googlePlay &&
                BuildConfig.GOOGLE_PLAY_GAMES_SERVICES) {
            PlayGamesSdk.initialize(this)
        }

        notificationsManager.notificationsEnabled
        notificationsManager.createChannel()

        val windowManager = getSystemService(WindowManager::class.java)
        val width: Int
        val height: Int
        // API 30 and later read the current window bounds. Older versions fall back to the default
        // display's metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            width = windowMetrics.bounds.width()
            height = windowMetrics.bounds.height()
        }
        else {
            val display = windowManager.defaultDisplay
            val out = DisplayMetrics()
            display.getMetrics(out)
            width = out.widthPixels
            height = out.heightPixels
        }
        // Width and height are ordered by orientation. Portrait 1080x2400 passes 2400 then 1080,
        // and landscape 2400x1080 also passes 2400 then 1080. A missing external files directory
        // is sent as an empty string.
        CallNative.AppLifecycle.onCreate(
            packageName,
            "25",
            "1.0.25",
            filesDir.absolutePath,
            obbDir.absolutePath,
            getExternalFilesDir(null)?.absolutePath ?: "",
            assets,
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) height else width,
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) width else height
        )
        // Sends the starting configuration, because onConfigurationChanged fires only on later
        // changes.
        CallNative.AppLifecycle.onConfigurationChanged(resources.configuration)
    }
}
