/*
 * Drives the settings screen through its real preference list under Robolectric. The main menu's
 * settings item starts SettingActivity, and every expected key must be present in the hosted
 * PreferenceFragmentCompat. A row is exercised by clicking its view in the list, so the
 * preference's own click handling runs. Started intents are read back from the activity shadow,
 * and chooser intents are opened to reach the send intent inside them.
 */
package com.i.am.karnevale.subify.subscription.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.i.am.karnevale.subify.subscription.manager.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Settings (job 9): the main screen's options menu opens SettingActivity with its preferences;
 * the switch stores the setting that AlertReceiver reads; the legal page, the three e-mails (each
 * with its own subject) and the review start their intents; exit, Up and back close it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Application context whose default shared preferences are the ones the settings switch
     * writes, so the stored value can be read back here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mainMenuOpensSettingsWhoseSwitchStoresReminders() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_menu_settings);
        // Reads and consumes the intent that the menu click queued; its component names the
        // activity to start.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

        // Built from the captured intent, so the screen starts exactly as the menu would start it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        // Runs pending main-thread work so the fragment is attached and its preferences are
        // inflated before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : new String[]{"KEY_SUBSCRIPTION_RENEWAL_REMINDERS", "pref_legal_key", "KEY_BUG_REPORT",
                "KEY_SUGGESTIONS", "KEY_SERVICE_REQUEST", "KEY_REVIEW", "PREF_KEY_EXIT"})
            assertNotNull(key, fragment(settings).findPreference(key));

        click(settings, "KEY_SUBSCRIPTION_RENEWAL_REMINDERS");
        // The switch starts unchecked in a fresh test, so one click turns the stored value from
        // false to true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEY_SUBSCRIPTION_RENEWAL_REMINDERS", false));
    }

    @Test
    public void linksAndMailsStartTheirIntents() {
        SettingActivity settings = open();
        assertEquals(Intent.ACTION_VIEW, click(settings, "pref_legal_key").getAction());
        assertMail(click(settings, "KEY_BUG_REPORT"), "Bug Report");
        assertMail(click(settings, "KEY_SUGGESTIONS"), "Suggestions");
        assertMail(click(settings, "KEY_SERVICE_REQUEST"), "Service Request");
        Intent review = click(settings, "KEY_REVIEW");
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The review link uses the market scheme rather than a web address.
        assertEquals("market", review.getData().getScheme());
    }

    @Test
    public void exitUpAndBackCloseSettings() {
        // Each close path gets a new activity, because one that is already finishing would pass
        // the check without proving anything.
        SettingActivity settings = open();
        click(settings, "PREF_KEY_EXIT");
        assertTrue(settings.isFinishing());

        settings = open();
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());

        settings = open();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    /**
     * The mail rows start a chooser, with the actual send intent held inside it as EXTRA_INTENT.
     * The subject only has to start with the expected text, and the failure message shows the
     * actual subject.
     */
    private static void assertMail(Intent chooser, String subject) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(subject));
    }

    private static SettingActivity open() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static PreferenceFragmentCompat fragment(SettingActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the preference's row in the list and hands back the intent that it started, if any. */
    private static Intent click(SettingActivity settings, String key) {
        RecyclerView list = fragment(settings).getListView();
        // Asks the preference adapter for this key's row. RecyclerView only has a view holder for
        // rows it has laid out, so the list is scrolled there and idled first; otherwise
        // findViewHolderForAdapterPosition would give null.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the click's handlers run before the started intent is read. A row that starts
        // nothing, such as exit, yields null here.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(settings).getNextStartedActivity();
    }
}
