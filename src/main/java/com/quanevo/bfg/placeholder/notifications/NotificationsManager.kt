/*
 * Registers the "main_channel" notification channel with a localized name and description, and
 * reports whether the user allows notifications for the app.
 */
package com.quanevo.bfg.placeholder.notifications

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.quanevo.bfg.placeholder.App
import com.quanevo.cc5.R

class NotificationsManager {
    /**
     * The getter asks the system on every read, so it reflects the user's current setting.
     */
    var notificationsEnabled: Boolean = false
        get() = NotificationManagerCompat.from(App.app).areNotificationsEnabled()
        set(value) {
            field = value
        }

    fun createChannel() {
        val channelName = App.app.getString(R.string.notification_channel_name)
        // This is the same channel id that NotificationPublisher posts to, so both use one
        // channel.
        val channel =
            NotificationChannelCompat.Builder("main_channel", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(channelName)
                .setDescription(
                    App.app.getString(R.string.notification_channel_description),
                ).build()
        val notificationManager = NotificationManagerCompat.from(App.app)
        notificationManager.createNotificationChannel(channel)
    }
}
