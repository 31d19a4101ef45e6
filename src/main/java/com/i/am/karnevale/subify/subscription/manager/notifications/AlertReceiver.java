/*
 * Turns an incoming broadcast into a renewal reminder notification. onReceive reads title,
 * message, request code and channel number from the intent extras, checks the user's
 * renewal-reminder preference, and for channel 1 posts a high-priority notification on
 * CHANNEL_1_ID, the channel NotificationChannels registers. A private helper computes the last day
 * of next month.
 */
package com.i.am.karnevale.subify.subscription.manager.notifications;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.i.am.karnevale.subify.subscription.manager.R;
import com.i.am.karnevale.subify.subscription.manager.databases.MyDatabaseHelper;

import java.util.Calendar;

public class AlertReceiver extends BroadcastReceiver {

    private MyDatabaseHelper myDbHelper;

    @Override
    public void onReceive(Context context, Intent intent) {

        myDbHelper = new MyDatabaseHelper(context);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
        String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
        // Missing extras fall back to 1868, so intents without REQUEST_CODE all post under
        // notification id 1868 and replace one another.
        long notificationID = intent.getLongExtra("NOTIFICATION_ID", 1868L);
        int requestCode = intent.getIntExtra("REQUEST_CODE", 1868);
        // A missing channel extra defaults to 1, so such intents are handled as renewal reminders.
        int notificationChannel = intent.getIntExtra("NOTIFICATION_CHANNEL", 1);
        String subscriptionJSON = intent.getStringExtra("SUBSCRIPTION_JSON");
        String subscriptionId = intent.getStringExtra("SUBSCRIPTION_ID");

        // Options that Users Have Selected on their Preferences
        boolean subscriptionRenewalRemindersEnabled = sharedPreferences.getBoolean("KEY_SUBSCRIPTION_RENEWAL_REMINDERS", false);

        if (notificationChannel == 1) {
            // Send the Renewal Reminders for the Subscription
            if (subscriptionRenewalRemindersEnabled) {
                Notification notificationRenew = new NotificationCompat.Builder(context, NotificationChannels.CHANNEL_1_ID)
                        .setSmallIcon(R.drawable.ic_outline_emoji_events)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage)
                        .setColor(ContextCompat.getColor(context, R.color.red_500))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(NotificationCompat.CATEGORY_REMINDER)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .build();

                // The request code is the notification id: a later alert with the same code
                // replaces this one, and setOnlyAlertOnce keeps that replacement silent while it
                // is still showing.
                notificationManagerCompat.notify(requestCode, notificationRenew);
            }
        }

    }

    /**
     * Returns the last day of the month after the current one, at the current time of day.
     * Calendar months run 0 to 11, so December (11) becomes 12, which wraps to January (0) of the
     * next year. Example: on 15 March the month goes from 2 to 3 and the result is 30 April.
     */
    private long getNextReminderDate(int nextDate){

        Calendar today = Calendar.getInstance();

        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) + 1;

        if (month > 11) {
            month = 0;
            year++;
        }

        today.set(Calendar.YEAR, year);
        today.set(Calendar.MONTH, month);
        today.set(Calendar.DAY_OF_MONTH, today.getActualMaximum(Calendar.DAY_OF_MONTH));

        return today.getTimeInMillis();

    }

}
