/*
 * Checks local notifications. Scheduling sets a wake-up alarm. Firing it posts the notification.
 * Tapping the notification reopens the activity and sends its id to the engine as message 9000,
 * and cancelling clears what is shown. A second test checks that an id in the launch intent
 * reaches the engine and that an empty id sends nothing.
 */
package com.quanevo.bfg.placeholder.notifications

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.AppHost
import com.quanevo.bfg.placeholder.QuaneVoActivity
import com.quanevo.cc5.BuildConfig
import com.quanevo.cc5.R
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NotificationsTest : AppHost() {
    private val alarms get() = shadowOf(App.app.getSystemService(AlarmManager::class.java))
    private val shown get() = shadowOf(App.app.getSystemService(NotificationManager::class.java)).allNotifications
    private fun clicks() = engineCalls().filter { it.startsWith("Message.send(9000") }

    @Test
    fun scheduledNotificationFiresAndItsTapReachesTheEngine() {
        launch()
        // The time and the window are given in seconds: 2_000_000_000 becomes 2_000_000_000_000 ms
        // and 600 becomes 600_000 ms.
        engine { NotificationsScheduler.scheduleNotification(2_000_000_000L, 600, "Title", "Text", "n1") }
        // With LOCAL_NOTIFICATION off, scheduling sets no alarm and the test ends here.
        if (!BuildConfig.LOCAL_NOTIFICATION) return assertNull(alarms.nextScheduledAlarm)
        val alarm = alarms.nextScheduledAlarm!!
        assertEquals(listOf(AlarmManager.RTC_WAKEUP, 2_000_000_000_000L, 600_000L), listOf(alarm.type, alarm.triggerAtMs, alarm.windowLengthMs))
        // Sending the alarm's PendingIntent runs the code that posts the notification.
        alarm.operation!!.send(); idle()
        val n = shown.single()
        assertEquals(listOf("main_channel", "Title", "Text", R.mipmap.dg_launcher),
            listOf(n.channelId, n.extras.getString(Notification.EXTRA_TITLE), n.extras.getString(Notification.EXTRA_TEXT), n.smallIcon.resId))
        n.contentIntent.send(); idle()
        val tap = shadowOf(App.app).nextStartedActivity
        assertEquals(QuaneVoActivity::class.java.name, tap.component!!.className)
        // The tap intent is delivered to the running activity as a new intent.
        controller!!.newIntent(tap); idle()
        assertEquals(listOf("Message.send(9000, n1)"), clicks())
        engine { NotificationsScheduler.cancelAllNotifications() }
        assertTrue(shown.isEmpty())
    }

    @Test
    fun notificationIdReachesTheEngineOnCreateAndEmptyIdSendsNothing() {
        launch(Intent(App.app, QuaneVoActivity::class.java).putExtra("NOTIFICATION_ID", "n2"))
        // A later intent with an empty id adds no message.
        controller!!.newIntent(Intent().putExtra("NOTIFICATION_ID", "")); idle()
        assertEquals(listOf("Message.send(9000, n2)"), clicks())
    }
}
