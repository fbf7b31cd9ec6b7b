/*
 * Base class for the Robolectric tests, which all share one JVM. Before each test it returns the
 * process-wide state that the app keeps in statics to a fresh start and registers the two startup
 * content providers. After each test it takes the activity down and puts ProcessLifecycleOwner
 * back to its state before any activity. Subclasses call launch to build the activity and idle to
 * run the main looper. They read results through firebaseEvents and engineCalls, and use engine to
 * run a call off the main thread while the looper keeps turning, so work posted back to the main
 * thread can finish.
 */
package com.quanevo.bfg.placeholder

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.google.firebase.provider.FirebaseInitProvider
import com.quanevo.bfg.placeholder.helpers.AppSharedPreferences
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Starts the app as Android does (the application, the manifest's startup provider, then the
 * launcher activity) and reads what reached the engine stand-in from its log.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHost {
    /**
     * Set by launch; a test may destroy the activity itself and set this to null so stopActivity
     * skips the teardown.
     */
    protected var controller: ActivityController<QuaneVoActivity>? = null
    /**
     * DeviceHost empties this same file before each application start, so it holds only the
     * current test's engine calls.
     */
    private val engineLog = File(System.getenv("GAME_LAUNCHER_LOG"))

    @Before
    fun startProcess() {
        // The app's statics outlive a test here (one JVM): they start as in a new process.
        AppSharedPreferences.editor.clear().commit()
        NotGameActivity.m_bIsMoregamesShown = false
        NotGameActivity.m_nUnlockState = 0
        // Without clearing this singleton, the androidx startup provider below would reuse the
        // previous test's initializer instance instead of running the initializers again.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Cleared so that ZohoDeskManager is built anew against this test's application.
        ZohoDeskManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // AppLovin keeps one SDK per key and one rewarded ad per ad unit ("a" in 11.5.3) for the process: an earlier
        // test's may be stuck, its answers posted to a main looper that was cleared when that test ended.
        for ((type, name) in listOf(AppLovinSdk::class.java to "sdkInstances", MaxRewardedAd::class.java to "a"))
            (type.getDeclaredField(name).apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Each provider is created and attached under its authority, so its onCreate runs before
        // any activity, as at process start; Firebase is set up before the androidx startup
        // initializers.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.quanevo.chr4full.firebaseinitprovider")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.quanevo.chr4full.androidx-startup")
    }

    @After
    fun stopActivity() {
        // Safe calls make this a no-op when the test never launched or already cleared controller.
        controller?.pause()?.stop()?.destroy()
        // Gives main-looper work posted during teardown up to one second of looper time to run
        // before the process state is reset.
        idle(1000)
        // ProcessLifecycleOwner is one per process: it ends with this test's, as a new one begins.
        val owner = ProcessLifecycleOwner.get()
        // Removes this test's application as an observer, so the next test's application is the
        // only one notified.
        owner.lifecycle.removeObserver(App.app)
        // Zeroed counters and both sent flags set to true match an owner that never saw an
        // activity start; these fields are private, hence reflection.
        for ((name, value) in mapOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true))
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        (owner.lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
    }

    /**
     * setup() takes the activity through create, start, resume and visible; idle then runs the
     * tasks those steps posted before the activity is returned.
     */
    protected fun launch(intent: Intent? = null): QuaneVoActivity {
        controller = Robolectric.buildActivity(QuaneVoActivity::class.java, intent).setup()
        idle()
        return controller!!.get()
    }

    /**
     * With zero milliseconds the clock does not move, but tasks already due on the main looper
     * run.
     */
    protected fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The events handed to Firebase Analytics in this test, as its stand-in logs them: name and parameters. */
    protected fun firebaseEvents(): List<Pair<String, Map<String, String>>> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { log ->
        log.msg.substringBefore(' ') to Regex("""(\w+)=(.*?)(?=, \w+=|}]$)""").findAll(log.msg).associate { it.groupValues[1] to it.groupValues[2] }
    }

    /** The engine's calls since the application started, one line each. */
    protected fun engineCalls(): List<String> = engineLog.readLines()

    /** Runs a call as the engine does: from its own thread, while the main looper runs. */
    protected fun <T> engine(call: () -> T): T {
        // Each call gets its own single-thread executor. The loop idles the main looper every 2 ms
        // until the call is done, so main-thread work the call waits on can run; get rethrows a
        // failure wrapped in ExecutionException.
        val result = Executors.newSingleThreadExecutor().submit(Callable(call))
        while (!result.isDone) { idle(); Thread.sleep(2) }
        return result.get()
    }
}
