/*
 * Checks the first start end to end: what the engine receives through its log, the notification
 * channel, the views shown, the start counters and the Firebase events. It then checks a second
 * start, and the full activity and application lifecycle reaching the engine and every registered
 * observer. Engine lines are matched by prefix, and lifecycle methods are read as the text between
 * the first dot and the opening parenthesis.
 */
package com.quanevo.bfg.placeholder

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import androidx.core.app.NotificationManagerCompat
import com.quanevo.bfg.placeholder.helpers.ActivityObserversList
import com.quanevo.bfg.placeholder.helpers.AppSharedPreferences
import com.quanevo.cc5.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import zendesk.core.Zendesk

class AppStartTest : AppHost() {
    /**
     * Reduces logged events to their names.
     */
    private fun events() = firebaseEvents().map { it.first }

    @Test
    fun startsTheEngineAndTheMainScreen() {
        // Events logged before this launch are skipped by count in the final comparison.
        val before = events().size
        val activity = launch()
        val app = RuntimeEnvironment.getApplication()
        val calls = engineCalls()
        // Sorting the display dimensions descending puts the larger one first, matching the last
        // two onCreate arguments whatever the orientation.
        val size = app.resources.displayMetrics.let { listOf(it.widthPixels, it.heightPixels).sortedDescending() }
        val onCreate = calls.first { it.startsWith("AppLifecycle.onCreate(") }
        // The message passes the whole line, so a mismatch shows what the engine actually
        // received.
        assertTrue(onCreate, onCreate.startsWith("AppLifecycle.onCreate(com.quanevo.chr4full, 25, 1.0.25, ${app.filesDir.absolutePath}, ${app.obbDir.absolutePath}, "))
        assertTrue(onCreate, onCreate.endsWith(", ${size[0]}, ${size[1]})"))
        // The configuration change must be the engine's very next call after onCreate.
        assertTrue(calls[calls.indexOf(onCreate) + 1].startsWith("AppLifecycle.onConfigurationChanged("))
        assertNotNull(NotificationManagerCompat.from(app).getNotificationChannel("main_channel"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBarLayout).visibility)
        assertTrue(activity.findViewById<View>(R.id.gameLayout).isShown)
        assertEquals(1, AppSharedPreferences.getInt(NotGameActivity.m_StartCountID, 0))
        // The failed-start marker is already set after one launch; the next test shows a later
        // start reporting it as FailedStart.
        assertEquals(1, AppSharedPreferences.getInt(NotGameActivity.m_StartFailed, 0))
        // Only names beginning with F are kept, so exactly the two first-run events must appear.
        assertEquals(listOf("FirstRun", "FirstRunDeviceInfo"), events().drop(before).filter { it.startsWith("F") })
        assertTrue(Zendesk.INSTANCE.isInitialized)
        assertEquals(listOf("onCreate", "onStart", "onResume"),
            calls.filter { it.startsWith("ActivityLifecycle.") }.map { it.substringAfter('.').substringBefore('(') })
    }

    @Test
    fun aLaterStartCountsAndReportsTheUnfinishedOne() {
        launch()
        // Destroying the activity leaves the start marker in place, so the next launch sees an
        // unfinished start.
        controller!!.pause().stop().destroy()
        val before = events().size
        launch()
        assertEquals(2, AppSharedPreferences.getInt(NotGameActivity.m_StartCountID, 0))
        assertEquals(listOf("FailedStart"), events().drop(before).filter { it.startsWith("F") })
    }

    @Test
    fun lifecycleReachesTheEngineAndEveryManager() {
        val activity = launch()
        // The observer list is private inside a private field, so both are read by reflection.
        val observers = ActivityObserversList::class.java.getDeclaredField("listeners").apply { isAccessible = true }
            .get(QuaneVoActivity::class.java.getDeclaredField("activityObservers").apply { isAccessible = true }.get(activity)) as List<*>
        // Sorted simple class names are compared, so the order of registration does not matter;
        // the last observer is taken from the list itself, which fixes only the other four.
        assertEquals(listOfNotNull(activity.videoAdsManager, activity.billingService, activity.gameAssetsManager,
            activity.googlePlayGamesService, observers.last()).map { it.javaClass.simpleName }.sorted(),
            observers.map { it!!.javaClass.simpleName }.sorted())
        // A notification id delivered through a new intent is expected to reach the engine as
        // Message.send(9000, 7).
        controller!!.newIntent(Intent().putExtra("NOTIFICATION_ID", "7"))
        RuntimeEnvironment.setQualifiers("+land")
        // Calls the application's handler directly with the landscape configuration, producing the
        // second AppLifecycle.onConfigurationChanged that is checked for " land ".
        app().onConfigurationChanged(app().resources.configuration)
        controller!!.pause().stop()
        // ProcessLifecycleOwner sends its pause and stop after a delay, so a second of looper time
        // lets AppLifecycle onPause and onStop arrive before destroy.
        idle(1000)
        controller!!.destroy()
        // Cleared so stopActivity does not destroy the same activity again.
        controller = null
        val calls = engineCalls()
        assertTrue(calls.toString(), calls.contains("Message.send(9000, 7)"))
        assertEquals(listOf("onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"),
            calls.filter { it.startsWith("ActivityLifecycle.") }.map { it.substringAfter('.').substringBefore('(') })
        // The application sees no onDestroy, and two configuration changes: the one right after
        // create and the one from the landscape switch.
        assertEquals(listOf("onCreate", "onConfigurationChanged", "onStart", "onResume", "onConfigurationChanged", "onPause", "onStop"),
            calls.filter { it.startsWith("AppLifecycle.") }.map { it.substringAfter('.').substringBefore('(') })
        assertTrue(calls.last { it.startsWith("AppLifecycle.onConfigurationChanged") }.contains(" land "))
    }

    private fun app() = RuntimeEnvironment.getApplication() as App
}
