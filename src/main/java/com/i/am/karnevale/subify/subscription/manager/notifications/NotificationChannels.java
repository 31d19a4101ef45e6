/*
 * Registers the app's two notification channels from Application.onCreate, which runs when the
 * process starts, before its components. CHANNEL_1_ID is the high-importance channel AlertReceiver
 * posts renewal reminders to; CHANNEL_2_ID uses default importance.
 */
package com.i.am.karnevale.subify.subscription.manager.notifications;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class NotificationChannels extends Application {
    public static final String CHANNEL_1_ID = "SUBSCRIPTION_UPCOMING_PAYMENT_DATE_REMINDER";
    public static final String CHANNEL_2_ID = "GENERAL_REMINDERS";

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannels();
    }

    private void createNotificationChannels(){
        // Channels exist only from API 26 (Android O); on older versions this block is skipped and
        // the channel id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel1 = new NotificationChannel(
                    CHANNEL_1_ID,
                    "Upcoming Payments",
                    NotificationManager.IMPORTANCE_HIGH
                    // MAKE SURE TO LET THIS NOTIFICATION BE A POP UP, EVEN IF THE USER IS USING THE APP AT THE TIME OF THE REMINDER
            );

            channel1.setDescription("Get Notified for upcoming Subscriptions that are approaching their expiry date");
            channel1.setShowBadge(true);

            NotificationChannel channel2 = new NotificationChannel(
                    CHANNEL_2_ID,
                    "General Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT
            );

            channel2.setDescription("Get Notified for general subscription information");

            NotificationManager manager = getSystemService(NotificationManager.class);

            // Re-creating an existing channel id does not change its importance, so later
            // importance edits here do not reach existing installs.
            if (manager != null){
                manager.createNotificationChannel(channel1);
                manager.createNotificationChannel(channel2);
            }
        }
    }
}
