/*
 * Registers the app's low-importance notification channel on Android 8.0 and later and does
 * nothing on older versions.
 */
package co.torrafen.fiskal.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import co.torrafen.fiskal.R;

public class NotificationHelper {

    /**
     * Notifications posted to this channel must use the same ID; a different ID makes the system
     * create a separate channel.
     */
    public static final String CHANNEL_ID = "fiskalphone_notification_channel_1";

    public static void createChannel(Context context) {

        // Notification channels exist only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name       = context.getString(R.string.channel_name);
            String description      = context.getString(R.string.channel_description);
            int importance          = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
