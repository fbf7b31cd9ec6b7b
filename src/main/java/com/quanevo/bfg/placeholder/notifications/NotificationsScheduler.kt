/*
 * Links scheduled local notifications to the activity. The companion sets an inexact wall-clock
 * alarm whose broadcast reaches NotificationPublisher with title, text and id extras, and it can
 * clear notifications already shown. As an activity observer, the instance checks the launch
 * intent and each new intent for the NOTIFICATION_ID extra carried by the publisher's tap action.
 * It passes any non-empty id to the callback.
 */
package com.quanevo.bfg.placeholder.notifications

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.helpers.ActivityObserver
import com.quanevo.cc5.BuildConfig

class NotificationsScheduler(private val activity: Activity, private val onNotificationClickCallback :  (notificationId: String) -> Unit) :
    ActivityObserver {

    override var activityObserverPriority: ActivityObserver.Priority = ActivityObserver.Priority.STANDARD

    override fun onActivityCreate() {
        var notificationId = activity.intent.getStringExtra("NOTIFICATION_ID").orEmpty()
        // A missing extra becomes empty, so neither a missing id nor an empty id reaches the
        // callback.
        if(notificationId.isNotEmpty()) onNotificationClickCallback(notificationId)
    }

    /**
     * This receives taps that are delivered to an already running single-top activity.
     */
    override fun onActivityNewIntent(intent: Intent) {
        var notificationId = intent.getStringExtra("NOTIFICATION_ID").orEmpty()
        if(notificationId.isNotEmpty()) onNotificationClickCallback(notificationId)
    }

    override fun onActivityResume() {}
    override fun onActivityStart() {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        // Do nothing
    }

    override fun onActivityPause() {}
    override fun onActivityStop() {}
    override fun onActivityDestroy() {}
    override fun onActivityBackPressed() {}

    override fun onAddInObserversList() {}
    companion object {
        @JvmStatic
        fun scheduleNotification(startTimeSec : Long, windowLengthSec :Long, title : String?, text : String?, notifId : String?){
            // With this build flag off, scheduling does nothing.
            if(!BuildConfig.LOCAL_NOTIFICATION) return
            val safeTitle = title.orEmpty()
            val safeText = text.orEmpty()
            val safeId = notifId.orEmpty()
            val app = App.app
            val intent = Intent(app, NotificationPublisher::class.java)
            // An empty title leaves the extra out, so the publisher reads a null title.
            if(safeTitle.isNotEmpty()) intent.putExtra("NOTIFICATION_TITLE", safeTitle)
            intent.putExtra("NOTIFICATION_TEXT", safeText)
            intent.putExtra("NOTIFICATION_ID", safeId)
            val pIntent = PendingIntent.getBroadcast(app,
                System.currentTimeMillis().toInt(),
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            val am = app.getSystemService(AlarmManager::class.java)
            // Both arguments are in seconds and are converted to milliseconds: startTimeSec 1700
            // with windowLengthSec 60 gives a delivery window from 1,700,000 ms to 1,760,000 ms
            // after the epoch.
            am.setWindow(AlarmManager.RTC_WAKEUP, startTimeSec * 1000L, windowLengthSec * 1000L, pIntent)
        }

        @JvmStatic
        fun cancelAllNotifications(){
            val app = App.app
            val nm = app.getSystemService(NotificationManager::class.java)
            // This removes notifications already shown; alarms set by scheduleNotification stay
            // pending.
            nm.cancelAll()
        }
    }
}
