/*
 * Exercises SubscriptionDetailsView by starting it with the two extras MainActivity sends: a
 * default-service flag and the subscription as Gson JSON. It then reads the screen's text views,
 * icon and card colour. Edits go through the toggle menu item, the text fields inside
 * TextInputLayouts and the pickers shared from CreateSubscriptionTest. The effect of a save is
 * checked in MyDatabaseHelper and back on MainActivity's list. Dates are compared by formatting
 * the expected LocalDate with the same pattern under a UTC default zone, which is set before each
 * test and restored after it.
 */
package com.i.am.karnevale.subify.subscription.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.i.am.karnevale.subify.subscription.manager.activities.SubscriptionDetailsView;
import com.i.am.karnevale.subify.subscription.manager.databases.MyDatabaseHelper;
import com.i.am.karnevale.subify.subscription.manager.models.Subscriptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Details (job 5): what the screen that a row opens shows, recurring and one-time. Edit (job 6):
 * the lock item toggles editing, save writes the changed record and the list shows it on return,
 * a new cycle stays when a date is picked, unchanged data writes nothing, locking drops unsaved
 * edits. Then the next payment date and days left per cycle.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionDetailsViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Zone in force before the test, kept so tearDown can restore it for other test classes in the
     * same run.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        // A fixed zone gives the same dates on every machine.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // MainActivity.mCounter is static, so it outlives the activity; setting it back to -1
        // keeps one test's value from reaching the next.
        MainActivity.mCounter = -1;
        // Lets a snackbar still showing time out, so the next test's snackbars are not queued behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void detailsShowRecurringAndOneTimePayment() {
        // TestData.listed builds a monthly $9.99 record of default service 1, paid now.
        SubscriptionDetailsView details = open(TestData.listed("1", "Netflix", "9.99"));
        assertEquals("Netflix", text(details, R.id.tvSubscriptionServiceTitle));
        assertEquals(R.drawable.ic_netflix, shadowOf(((ImageView) details.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
        // Netflix's default colour, which the card must show as its background.
        assertEquals(Color.parseColor("#E50914"), ((MaterialCardView) details.findViewById(R.id.mcvContainer)).getCardBackgroundColor().getDefaultColor());
        assertEquals("$9.99", text(details, R.id.tvSubscriptionPrice));
        assertEquals("Bill", text(details, R.id.chipServiceCategory));
        assertEquals("Monthly", text(details, R.id.tvPaymentCycle));
        // Paid now on a monthly cycle, so the next payment falls one month ahead and the date
        // shows without a year.
        assertNextPayment(details, LocalDate.now().plusMonths(1), "MMM dd");

        Subscriptions once = TestData.listed("1", "Netflix", "9.99");
        once.setRecurringPaymentEnabled(false);
        // The cycle enum stays monthly, but with recurring payment off the screen is expected to
        // ignore it and show pay once, lifetime and no next date.
        once.setRecurringPaymentEnum(1);
        details = open(once);
        assertEquals(context.getString(R.string.str_pay_once), text(details, R.id.tvPaymentCycle));
        assertEquals(context.getString(R.string.str_lifetime), text(details, R.id.tvDaysLeft));
        assertEquals(context.getString(R.string.str_none), text(details, R.id.tvNextPaymentDate));
    }

    @Test
    public void editSavesChangedRecordAndListShowsItOnReturn() {
        // Stored first so MainActivity lists it on create, and so the ids can be compared after
        // the save.
        Subscriptions stored = TestData.save(context, TestData.listed("1", "Netflix", "9.99"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        RecyclerView list = main.get().findViewById(R.id.rvRecycler);
        // Tapping the row's card makes MainActivity start the details itself, so the intent extras
        // are the real ones.
        list.getChildAt(0).findViewById(R.id.mcvRoot).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        SubscriptionDetailsView details = Robolectric.buildActivity(SubscriptionDetailsView.class, started).setup().get();
        idle();

        shadowOf(details).clickMenuItem(R.id.action_menu_toggle_editing);
        field(details, R.id.tilSubscriptionAmount).setText("12.50");
        // Position 4 of the cycle list is Yearly. The date is picked afterwards to check that
        // choosing a date keeps the new cycle rather than resetting it.
        CreateSubscriptionTest.pick(details, R.id.autoCompleteCycle, 4);
        CreateSubscriptionTest.pickDate(details, Calendar.getInstance());
        assertEquals("Yearly", text(details, R.id.autoCompleteCycle));
        // The floating button saves while editing, and idling lets the write and the screen
        // refresh finish.
        details.findViewById(R.id.fabAction).performClick();
        idle();
        Subscriptions saved = new MyDatabaseHelper(context).getListOfAllSubscriptions().get(0);
        // The same subscription id means the record was updated in place, not inserted as a second
        // row.
        assertEquals(stored.getSubscriptionID(), saved.getSubscriptionID());
        assertEquals("12.50", saved.getSubscriptionAmount());
        assertEquals(4, saved.getPaymentCycleEnum());
        assertEquals("Yearly", saved.getPaymentCycle());
        assertEquals("$12.50", text(details, R.id.tvSubscriptionPrice));

        details.onBackPressed();
        // Pausing and resuming MainActivity makes it reload its list, so the same RecyclerView
        // reference now shows the saved price in its first row.
        main.pause().resume();
        idle();
        assertEquals("$12.50", ((TextView) list.getChildAt(0).findViewById(R.id.tvSubscriptionPrice)).getText().toString());
    }

    @Test
    public void unchangedSaveWritesNothingAndLockingDropsEdits() {
        Subscriptions stored = TestData.save(context, TestData.listed("1", "Netflix", "9.99"));
        SubscriptionDetailsView details = open(stored);
        shadowOf(details).clickMenuItem(R.id.action_menu_toggle_editing);
        details.findViewById(R.id.fabAction).performClick();
        // One second lets the snackbar appear, so its text view can be found through the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(context.getString(R.string.str_no_changes_were_made), text(details, R.id.snackbar_text));
        // The updated flag stays false because nothing was written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("KEY_SUBSCRIPTION_UPDATED", false));

        shadowOf(details).clickMenuItem(R.id.action_menu_toggle_editing);
        field(details, R.id.tilSubscriptionAmount).setText("1");
        field(details, R.id.tilDescription).setText("Family plan");
        shadowOf(details).clickMenuItem(R.id.action_menu_toggle_editing);
        // The toggle that follows the edits drops them, so the fields show the stored amount and
        // the empty description again.
        assertEquals("9.99", field(details, R.id.tilSubscriptionAmount).getText().toString());
        assertEquals("", field(details, R.id.tilDescription).getText().toString());
        // Comparing the Gson JSON of both records checks every serialised field at once, which
        // proves the stored row is untouched.
        assertEquals(new Gson().toJson(stored), new Gson().toJson(new MyDatabaseHelper(context).getListOfAllSubscriptions().get(0)));
    }

    @Test
    public void nextPaymentDateAndDaysLeftPerCycle() {
        LocalDate today = LocalDate.now();
        // Cycles 0 to 4 ignore the frequency of 30. Cycle 5 uses the frequency with its period, so
        // 10 days gives today + 10 and 3 weeks gives today + 21 days. The year appears from cycle
        // 3 on.
        assertCycle(0, 0, 30, today.plusWeeks(1), "MMM dd");
        assertCycle(2, 0, 30, today.plusMonths(3), "MMM dd");
        assertCycle(3, 0, 30, today.plusMonths(6), "MMM dd, yyyy");
        assertCycle(4, 0, 30, today.plusYears(1), "MMM dd, yyyy");
        assertCycle(5, 0, 10, today.plusDays(10), "MMM dd, yyyy");
        assertCycle(5, 1, 3, today.plusWeeks(3), "MMM dd, yyyy");
    }

    /** A subscription paid now, on this cycle (period 0 days, 1 weeks, for the custom cycle 5). */
    private void assertCycle(int cycle, int period, int frequency, LocalDate expected, String pattern) {
        Subscriptions subscription = TestData.listed("1", "Netflix", "9.99");
        subscription.setPaymentCycleEnum(cycle);
        subscription.setCustomPaymentPeriodEnum(period);
        subscription.setPaymentFrequency(frequency);
        assertNextPayment(open(subscription), expected, pattern);
    }

    private void assertNextPayment(SubscriptionDetailsView details, LocalDate expected, String pattern) {
        // Start of day in the default zone, which setUp fixed to UTC, so the formatted date cannot
        // shift across a day boundary.
        Date date = Date.from(expected.atStartOfDay(ZoneId.systemDefault()).toInstant());
        assertEquals(new SimpleDateFormat(pattern, Locale.getDefault()).format(date), text(details, R.id.tvNextPaymentDate));
        // Days left is the whole-day count from today, for example 7 for a weekly cycle paid now.
        assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), expected) + "", text(details, R.id.tvDaysLeft));
    }

    /** Opens the details with the extras that MainActivity puts for a tapped row. */
    private SubscriptionDetailsView open(Subscriptions subscription) {
        // Same extra keys and JSON form that MainActivity puts for a tapped row.
        Intent intent = new Intent(context, SubscriptionDetailsView.class)
                .putExtra("KEY_IS_DEFAULT_SERVICE", subscription.isServiceFromDefaultServiceList())
                .putExtra("KEY_VIEW_THIS_SUBSCRIPTION_SENT_AS_JSON", new Gson().toJson(subscription));
        SubscriptionDetailsView details = Robolectric.buildActivity(SubscriptionDetailsView.class, intent).setup().get();
        // Runs queued main-thread work so the views are filled before the test reads them.
        idle();
        return details;
    }

    private static EditText field(SubscriptionDetailsView details, int id) {
        return ((TextInputLayout) details.findViewById(id)).getEditText();
    }

    private static String text(SubscriptionDetailsView details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
