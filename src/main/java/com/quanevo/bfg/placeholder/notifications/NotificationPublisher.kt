/*
 * Posts a local notification when an alarm broadcast arrives. It makes sure the "main_channel"
 * channel exists and reads title, text and id from the intent extras. It then attaches a tap
 * action that opens QuaneVoActivity carrying the same id. The id travels only inside that tap
 * action; the notification itself is always posted under the fixed id 0.
 */
package com.quanevo.bfg.placeholder.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.quanevo.bfg.placeholder.QuaneVoActivity
import com.quanevo.cc5.R

class NotificationPublisher : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Without a context or an intent there is nothing to post, so the broadcast is dropped.
        if (context == null || intent == null) {
            return
        }

        val notificationManager = context.getSystemService(NotificationManager::class.java)

        /* Channel */
        val channelId = "main_channel"
        val name = "${context.packageName} notification"
        val descriptionText = "Notifications from ${context.packageName}"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel(channelId, name, importance).apply {
            description = descriptionText
        }
        // This runs on every broadcast; an existing channel with this id is updated rather than
        // duplicated.
        notificationManager.createNotificationChannel(mChannel)

        /* Message */
        val notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE")
        val notificationText = intent.getStringExtra("NOTIFICATION_TEXT")
        val notificationId = intent.getStringExtra("NOTIFICATION_ID")

        /* Prepare Intent */
        val notIntent = Intent(context, QuaneVoActivity::class.java)
        notIntent.action = Intent.ACTION_MAIN
        // Single-top lets a running activity that is already on top receive the tap through
        // onNewIntent instead of starting a new instance.
        notIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        notIntent.putExtra("NOTIFICATION_ID", notificationId)

        // The current time, truncated to Int, is the request code, so this PendingIntent differs
        // from earlier ones and their extras are not reused.
        val resultPendingIntent =
            PendingIntent.getActivity(
                context,
                System.currentTimeMillis().toInt(),
                notIntent,
                PendingIntent.FLAG_IMMUTABLE,
            )

        val builder =
            NotificationCompat
                .Builder(context, channelId)
                .setSmallIcon(R.mipmap.dg_launcher)
                .setAutoCancel(true)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setContentIntent(resultPendingIntent)

        val notification: Notification = builder.build()
        // Because the id is always 0, each new notification replaces the one still shown.
        notificationManager.notify(0, notification)
    }
}
