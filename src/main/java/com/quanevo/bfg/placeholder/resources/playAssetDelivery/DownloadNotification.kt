/*
 * Shows a single low-importance progress notification for downloads. create registers the channel
 * and posts the notification at 0 of 100, update redraws the bar with a new value, and done
 * replaces it with a final text and removes it three seconds later. All three reuse one builder
 * and one notification id, so each call replaces the notification already shown. Fields set
 * earlier, such as the content text from create, carry over to later calls.
 */
package com.quanevo.bfg.placeholder.resources.playAssetDelivery

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.quanevo.cc5.R

class DownloadNotification(private val context: Context) {

    private val builder = NotificationCompat.Builder(context, CHANNEL_ID)

    /**
     * Resource id for the small icon; setIcon must run before create, or the builder is given 0.
     */
    private var icon = 0

    private val manager: NotificationManagerCompat = NotificationManagerCompat.from(context)

    private var title = ""

    /**
     * Values passed to update are read against this max, so update(25) shows a quarter-filled bar.
     */
    private val progressMax = 100

    private var progressCurrent = 0

    fun setIcon(icon: Int) {
        this.icon = icon
    }

    fun create(title: String, contentText: String) {
        this.title = title

        // Create notification channel
        val name: CharSequence = context.getString(R.string.notification_channel_name)
        val descriptionText: String = context.getString(R.string.notification_channel_description)
        val importance: Int = NotificationManager.IMPORTANCE_LOW
        // Creating a channel whose id already exists does not add a second channel, so create can
        // be called more than once.
        val channel = NotificationChannel(CHANNEL_ID, name, importance)
        channel.description = descriptionText

        val notificationManager =
            context.getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)


        // Issue the initial notification with zero progress.
        val notification: Notification = builder
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(contentText)
            .setProgress(progressMax, progressCurrent, false)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Content text is not set here, so the text from create stays under the bar.
     */
    fun update(value: Int) {

        // Issue the updated notification with new value
        val notification: Notification = builder
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setProgress(progressMax, value, false)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    fun done(textContent: String) {


        // When done, update the notification one more time to remove the progress bar

        val notification: Notification = builder
            .setSmallIcon(icon)
            .setContentTitle(title)
            .setContentText(textContent)
            .setProgress(0, 0, false)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(null)
            .clearActions()
            .build()

        manager.notify(NOTIFICATION_ID, notification)

        // The cancel is posted to the main looper 3000 ms later and targets NOTIFICATION_ID, so it
        // removes whatever notification holds that id at that moment.
        Handler(Looper.getMainLooper()).postDelayed({
            manager.cancel(NOTIFICATION_ID)
        }, 3000)


    }

    companion object {

        private const val CHANNEL_ID = "download_channel"
        private const val NOTIFICATION_ID = 1

    }
}
