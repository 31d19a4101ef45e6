/*
 * Drives AlertReceiver through a real broadcast. fireAlarm stores the renewal-reminder preference,
 * sends an explicit intent carrying the reminder extras, and idles the main looper so the receiver
 * runs before the notification manager's shadow is read. The test calls fireAlarm off first, then
 * on, so the empty check comes before anything is posted.
 */
package com.i.am.karnevale.subify.subscription.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.i.am.karnevale.subify.subscription.manager.notifications.AlertReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Reminder (job 8): the broadcast that the reminder alarm carries reaches AlertReceiver, which
 * posts its title and message when renewal reminders are on, and nothing when they are off.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertReceiverTest {
    /**
     * The preference write, the broadcast and the notification manager lookup all use this one
     * application context, so they see the same process state.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void alarmPostsReminderOnlyWhenRemindersAreOn() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        fireAlarm(false);
        assertEquals(0, shadowOf(manager).size());

        // The first broadcast posted nothing, so a count of exactly one afterwards shows that the
        // enabled preference alone made the receiver post.
        fireAlarm(true);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Subscription Expiring Soon", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your subscription for Netflix will be expiring soon",
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Sends the alarm's intent with the extras that CreateSubscription puts in it. */
    private void fireAlarm(boolean remindersOn) {
        // commit writes synchronously, unlike apply, so the receiver reads the new value when the
        // broadcast is delivered right after.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("KEY_SUBSCRIPTION_RENEWAL_REMINDERS", remindersOn).commit();
        Intent alarm = new Intent(context, AlertReceiver.class)
                .putExtra("NOTIFICATION_TITLE", "Subscription Expiring Soon")
                .putExtra("NOTIFICATION_MESSAGE", "Your subscription for Netflix will be expiring soon")
                .putExtra("SUBSCRIPTION_ID", "SUBSCRIPTION_ID_1_")
                .putExtra("NOTIFICATION_CHANNEL", "SUBSCRIPTION_UPCOMING_PAYMENT_DATE_REMINDER")
                .putExtra("NOTIFICATION_ID", 1700000000000L)
                .putExtra("REQUEST_CODE", 7)
                .putExtra("SUBSCRIPTION_JSON", "{}");
        context.sendBroadcast(alarm);
        // The broadcast is delivered through the main looper. Without idling it, the receiver
        // would not have run when the assertions read the posted notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
