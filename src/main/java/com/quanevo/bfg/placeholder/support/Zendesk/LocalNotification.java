/*
 * Turns a received broadcast's "message" extra into a notification titled with the app name.
 * Tapping the notification opens ZendeskActivity and dismisses it.
 */
package com.quanevo.bfg.placeholder.support.Zendesk;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.quanevo.bfg.placeholder.support.Zendesk.ui.ZendeskActivity;
import com.quanevo.cc5.R;

public class LocalNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // When the "message" extra is absent, the text falls back to an empty string rather than
        // null.
        String message = intent.getExtras().getString("message","");

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, ZendeskActivity.class), 0);
        // The app name string doubles as the notification channel id given to the builder.
        String channelId = context.getResources().getString(R.string.app_name);
        Notification notification = new NotificationCompat.Builder(context,channelId)
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_date_24dp)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        NotificationManagerCompat.from(context).notify(0,notification);
    }
}
