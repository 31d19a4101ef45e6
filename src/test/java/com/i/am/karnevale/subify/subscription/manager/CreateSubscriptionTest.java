/*
 * Exercises CreateSubscription through its widgets as a user would. Helpers open the service
 * sheet, type key by key, pick dropdown entries and fill the material date picker, and each idles
 * the main looper so posted work runs before the next step. Results are read back from three
 * places: MyDatabaseHelper's subscription list, the My_Notifications reminder table queried
 * directly, and the alarms held by the AlarmManager shadow. openFromMain sets the shared main
 * field and backToMain reads it, so backToMain is only used after openFromMain; tests that build
 * the form directly never touch main.
 */
package com.i.am.karnevale.subify.subscription.manager;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;
import com.i.am.karnevale.subify.subscription.manager.activities.CreateSubscription;
import com.i.am.karnevale.subify.subscription.manager.databases.MyDatabaseHelper;
import com.i.am.karnevale.subify.subscription.manager.models.Subscriptions;
import com.i.am.karnevale.subify.subscription.manager.notifications.AlertReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * CreateSubscription as reached from the main screen's FAB: adding a listed service with its
 * reminder alarm, and the snackbar when the service is already listed (job 2); a custom one in the
 * colour picked, as a one-time payment with no reminder alarm (job 3); refused input, and the
 * custom period list (job 4). Then the form's rules: the amount filter, and the reminder time and
 * repeat when it is still ahead. The custom test draws with native graphics to read the tint of
 * the colour field's end icon.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateSubscriptionTest {
    /**
     * The same application context backs the database helpers, the alarm manager lookup and every
     * activity built here.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Assigned only by openFromMain and resumed by backToMain; it stays null in tests that build
     * CreateSubscription directly.
     */
    private ActivityController<MainActivity> main;

    /**
     * Runs after every test, including ones that never show a snackbar, because a leftover one
     * would delay the snackbar checked in the next test.
     */
    @After
    public void letSnackbarsTimeOut() {
        // Lets a snackbar still showing time out, so the next test's snackbars are not queued behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void addsAListedServiceWithItsReminder() {
        CreateSubscription form = openFromMain();
        RecyclerView services = openSheet(form);
        // That is 71 rows: the Create New entry at position 0 plus 70 listed services.
        assertEquals(71, services.getAdapter().getItemCount());
        assertEquals("Create New", title(services, 0));
        assertEquals("Amazon AWS", title(services, 1));
        // Starting at i = 2 compares each service title with the one before it, which skips Create
        // New; it would break the order, since "Create New" sorts after "Amazon AWS".
        for (int i = 2; i < 71; i++)
            assertTrue(title(services, i - 1).compareTo(title(services, i)) < 0);
        // The upper-case query still finds Netflix, so at least this match ignores case, and it
        // narrows the list to a single row.
        search(services, "NET");
        assertEquals(1, services.getAdapter().getItemCount());
        assertEquals("Netflix", title(services, 0));
        // Picking a listed service fills the name, icon, card colour and category from that
        // service, as the next four assertions check.
        clickRow(services, 0);

        assertEquals("Netflix", field(form, R.id.tilSubscriptionServiceName).getText().toString().trim());
        assertEquals(R.drawable.ic_netflix, shadowOf(((ImageView) form.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(Color.parseColor("#E50914"), ((MaterialCardView) form.findViewById(R.id.mcvContainer)).getCardBackgroundColor().getDefaultColor());
        assertEquals("Bill", ((TextView) form.findViewById(R.id.autoCompleteCategory)).getText().toString());
        // typing key by key sends each character through the amount field's input filters, as a
        // keyboard would.
        type(field(form, R.id.tilSubscriptionAmount), "12.99");
        // Entry 0 is the recurring choice that needs a next payment date, as the refused-input
        // test shows when it surfaces the date error.
        pick(form, R.id.autoCompleteRecurringPayment, 0);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        pickDate(form, day);
        // Entry 3 of the currency list sets the euro prefix on the amount field and is stored as
        // currency enum 3.
        pick(form, R.id.autoCompleteCurrency, 3);
        assertEquals("€", ((TextInputLayout) form.findViewById(R.id.tilSubscriptionAmount)).getPrefixText().toString());
        // Entry 2 of the reminder list sets the reminder 3 days before the payment date, which is
        // how the expected trigger is built below.
        pick(form, R.id.autoCompleteRemindMe, 2);
        form.findViewById(R.id.fabAction).performClick();

        List<Subscriptions> saved = new MyDatabaseHelper(context).getListOfAllSubscriptions();
        assertEquals(1, saved.size());
        Subscriptions netflix = saved.get(0);
        assertEquals("1", netflix.getServiceID());
        assertEquals("Netflix", netflix.getSubscriptionName());
        assertEquals("12.99", netflix.getSubscriptionAmount());
        assertEquals(3, netflix.getSubscriptionCurrencyEnum());
        // 3 days before tomorrow, at 10:00, is past: the reminder moves one month ahead.
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        // Worked example: if tomorrow is the 15th, the reminder falls on the 12th at 10:00,
        // already past, so the expected trigger is the 12th of next month at 10:00.
        Calendar due = (Calendar) day.clone();
        due.add(Calendar.DATE, -3);
        due.set(Calendar.HOUR_OF_DAY, 10);
        due.set(Calendar.MINUTE, 0);
        due.set(Calendar.SECOND, 0);
        due.add(Calendar.MONTH, 1);
        // Both sides are compared in whole seconds, because the expected calendar keeps the
        // current milliseconds, which the set calls above leave untouched.
        assertEquals(due.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        // The default cycle repeats every fixed 30 days, not on the same date each calendar month.
        assertEquals(Duration.ofDays(30).toMillis(), alarm.interval);
        assertEquals(AlertReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        try (Cursor reminders = reminders()) {
            assertEquals(1, reminders.getCount());
            reminders.moveToFirst();
            // The reminder row is keyed by the saved subscription's id, and its stored time
            // matches the alarm trigger to the millisecond.
            assertEquals(netflix.getSubscriptionID(), reminders.getString(0));
            assertEquals(alarm.triggerAtTime, reminders.getLong(1));
        }
        // A successful save finishes the form, which returns control to the paused main screen.
        assertTrue(form.isFinishing());

        RecyclerView list = backToMain();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Netflix", title(list, 0));
        // The list price carries the symbol of the chosen currency, so the euro pick shows here as
        // €12.99.
        assertEquals("€12.99", ((TextView) row(list, 0).findViewById(R.id.tvSubscriptionPrice)).getText().toString());
    }

    @Test
    public void aServiceAlreadyListedGetsASnackbarInsteadOfARow() {
        // A Netflix row with service id 1 exists before the form opens, so the service picked next
        // is already listed.
        TestData.save(context, TestData.listed("1", "Netflix", "9.99"));
        CreateSubscription form = openFromMain();
        RecyclerView services = openSheet(form);
        search(services, "Netflix");
        clickRow(services, 0);
        type(field(form, R.id.tilSubscriptionAmount), "5");
        pick(form, R.id.autoCompleteRecurringPayment, 1);
        // Saving through the toolbar menu item takes the same save path as the FAB.
        shadowOf(form).clickMenuItem(R.id.action_menu_save);

        // Both rows are stored; the duplicate is reported on the main screen as a snackbar and not
        // as a second row, because the list groups by service.
        assertEquals(2, new MyDatabaseHelper(context).getListOfAllSubscriptions().size());
        // Reminder left at Never: no alarm, no reminder row.
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        try (Cursor reminders = reminders()) {
            assertEquals(0, reminders.getCount());
        }
        RecyclerView list = backToMain();
        assertEquals(1, list.getAdapter().getItemCount());
        TextView snackbar = main.get().findViewById(R.id.snackbar_text);
        assertEquals("Subscription added to service Netflix", snackbar.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addsACustomSubscriptionInTheColourPicked() {
        CreateSubscription form = openFromMain();
        // The colour field starts hidden and appears only once the Create New row is picked.
        TextInputLayout colour = form.findViewById(R.id.tilColor);
        assertEquals(View.GONE, colour.getVisibility());
        clickRow(openSheet(form), 0);
        assertEquals(View.VISIBLE, colour.getVisibility());
        type(field(form, R.id.tilSubscriptionServiceName), "Gym");
        // Tapping the colour field shows a dialog fragment tagged color_picker, which the next
        // lines read back.
        colour.getEditText().performClick();
        idle();
        AlertDialog picker = (AlertDialog) ((DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("color_picker")).getDialog();
        List<SeekBar> bars = new ArrayList<>();
        // collect gathers the seek bars in layout order; setting bars 0, 1 and 2 to 0x12, 0x34 and
        // 0x56 yields 0x123456, so they act as red, green and blue.
        collect(picker.getWindow().getDecorView(), SeekBar.class, bars);
        bars.get(0).setProgress(0x12);
        bars.get(1).setProgress(0x34);
        bars.get(2).setProgress(0x56);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The picked colour is read from the drawn end icon's centre pixel, since the tint is only
        // visible after drawing.
        assertEquals(0x123456, centreColour(colour.getEndIconDrawable()));
        type(field(form, R.id.tilSubscriptionAmount), "20");
        // Entry 1 is the one-time payment.
        pick(form, R.id.autoCompleteRecurringPayment, 1);
        // A reminder is requested here, so the empty alarm list below comes from the one-time
        // payment and not from a reminder left at Never.
        pick(form, R.id.autoCompleteRemindMe, 1);
        form.findViewById(R.id.fabAction).performClick();

        // A one-time payment has no date to remind of: no alarm, no reminder row.
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        try (Cursor reminders = reminders()) {
            assertEquals(0, reminders.getCount());
        }
        Subscriptions gym = new MyDatabaseHelper(context).getListOfAllSubscriptions().get(0);
        // A custom service stores its colour as a hex string, with the custom-colour flag set.
        assertTrue(gym.isCustomServiceColorEnabled());
        assertEquals("#123456", gym.getServiceCustomHexColor());
        RecyclerView list = backToMain();
        assertEquals("Gym", title(list, 0));
        assertEquals(Color.parseColor("#123456"), ((MaterialCardView) row(list, 0).findViewById(R.id.mcvRoot)).getCardBackgroundColor().getDefaultColor());
        // With no service logo, a custom row falls back to the ticket icon.
        assertEquals(R.drawable.ic_ticket_outline, shadowOf(((ImageView) row(list, 0).findViewById(R.id.ivAppIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusedInputShowsEveryErrorAtOnceAndSavesNothing() {
        // Built without the main screen, so the main field stays null in this test.
        CreateSubscription form = Robolectric.buildActivity(CreateSubscription.class).setup().get();
        View save = form.findViewById(R.id.fabAction);
        // Before a service is chosen, save only presses the service card.
        save.performClick();
        // The pressed card is the only cue; no field error is set yet, as the next line checks.
        assertTrue(form.findViewById(R.id.materialCardView).isPressed());
        assertNull(layout(form, R.id.tilOneTimePayment).getError());

        // Create New leaves the service name empty, which produces the first error below.
        clickRow(openSheet(form), 0);
        // me@home is not accepted as an address and gets the invalid-format error.
        type(field(form, R.id.tilEmail), "me@home");
        // Entry 5 of the cycle list shows the custom period field and a Days/Weeks list of two
        // entries.
        pick(form, R.id.autoCompleteCycle, 5);
        ListAdapter periods = ((AutoCompleteTextView) form.findViewById(R.id.autoCompleteDaysOrWeeks)).getAdapter();
        assertEquals(2, periods.getCount());
        assertEquals("Weeks", periods.getItem(1));
        // Entry 6 of the reminder list opens the days-before field, left empty here so its error
        // shows.
        pick(form, R.id.autoCompleteRemindMe, 6);
        // One save sets all six errors together, so validation does not stop at the first failing
        // field.
        save.performClick();
        assertEquals(form.getString(R.string.err_empty_service_name), layout(form, R.id.tilSubscriptionServiceName).getError());
        assertEquals(form.getString(R.string.err_invalid_email_format), layout(form, R.id.tilEmail).getError());
        assertEquals(form.getString(R.string.err_empty_subscription_price), layout(form, R.id.tilSubscriptionAmount).getError());
        assertEquals(form.getString(R.string.err_empty_recurring_payment), layout(form, R.id.tilOneTimePayment).getError());
        assertEquals(form.getString(R.string.err_payment_frequency), layout(form, R.id.tilCustomCycleAmount).getError());
        assertEquals(form.getString(R.string.err_set_number_of_days), layout(form, R.id.tilReminderMeDaysBefore).getError());

        // The next-payment-date error only appears once a recurring payment is chosen, since only
        // that choice needs a date.
        pick(form, R.id.autoCompleteRecurringPayment, 0);
        save.performClick();
        assertEquals(form.getString(R.string.err_next_payment_date), layout(form, R.id.tilNextPaymentDate).getError());
        // Nothing is stored and the form stays open while any error remains.
        assertTrue(new MyDatabaseHelper(context).getListOfAllSubscriptions().isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void amountKeepsTwoDecimalsAndNoLeadingZero() {
        EditText amount = field(Robolectric.buildActivity(CreateSubscription.class).setup().get(), R.id.tilSubscriptionAmount);
        // The third decimal is refused, so 12.345 becomes 12.34.
        type(amount, "12.345");
        assertEquals("12.34", amount.getText().toString());
        amount.setText("");
        // Traced: the leading 0 is refused, then 1 through 9 and 0 are accepted as ten digits, and
        // the final 1 is refused, leaving 1234567890.
        type(amount, "012345678901");
        assertEquals("1234567890", amount.getText().toString());
        // setText goes through the same filters, and 10.5 is accepted unchanged.
        amount.setText("10.5");
        // Deleting the leading 1 would leave 0.5 with a leading zero, so the edit is refused and
        // 10.5 stays.
        amount.getText().delete(0, 1);
        assertEquals("10.5", amount.getText().toString());
    }

    @Test
    public void reminderStillAheadFallsAt10OnItsDayAndRepeatsEachCycle() {
        CreateSubscription form = Robolectric.buildActivity(CreateSubscription.class).setup().get();
        clickRow(openSheet(form), 0);
        type(field(form, R.id.tilSubscriptionServiceName), "Gym");
        type(field(form, R.id.tilSubscriptionAmount), "5");
        pick(form, R.id.autoCompleteRecurringPayment, 0);
        // Entry 2 of the cycle list is Quarterly, stored as cycle enum 2 with a 90-day repeat.
        pick(form, R.id.autoCompleteCycle, 2);
        Calendar day = Calendar.getInstance();
        // 20 days ahead keeps the reminder 3 days earlier in the future, so unlike the Netflix
        // case it is not moved a month on.
        day.add(Calendar.DATE, 20);
        pickDate(form, day);
        // Read after the date pick, to show that picking a date leaves the chosen cycle in place.
        assertEquals("Quarterly", ((TextView) form.findViewById(R.id.autoCompleteCycle)).getText().toString());
        pick(form, R.id.autoCompleteRemindMe, 6);
        type(field(form, R.id.tilReminderMeDaysBefore), "3");
        form.findViewById(R.id.fabAction).performClick();

        Subscriptions gym = new MyDatabaseHelper(context).getListOfAllSubscriptions().get(0);
        assertEquals(2, gym.getPaymentCycleEnum());
        assertEquals("Quarterly", gym.getPaymentCycle());
        day.add(Calendar.DATE, -3);
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(day.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        // Quarterly repeats every fixed 90 days.
        assertEquals(Duration.ofDays(90).toMillis(), alarm.interval);
    }

    /** Starts the main screen, taps its FAB and starts the screen that it asks for. */
    private CreateSubscription openFromMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.fab).performClick();
        // The FAB's own intent is reused, so any extras the main screen puts in it reach the form.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Pausing main here lets backToMain resume it, which runs the main screen's resume path as
        // returning from the form would.
        main.pause();
        return Robolectric.buildActivity(CreateSubscription.class, intent).setup().get();
    }

    private RecyclerView backToMain() {
        main.resume();
        // Advances the main looper clock by 1250 ms so delayed tasks posted on resume have run
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        return layOut(main.get().findViewById(R.id.rvRecycler));
    }

    /** Taps the service card and hands back the sheet's list, laid out whole. */
    private static RecyclerView openSheet(CreateSubscription form) {
        form.findViewById(R.id.materialCardView).performClick();
        idle();
        // The sheet is the latest dialog shown; its list is laid out before any row is read.
        return layOut(ShadowDialog.getLatestDialog().findViewById(R.id.rvRecycler));
    }

    private static void search(RecyclerView services, String text) {
        ((TextInputLayout) ShadowDialog.getLatestDialog().findViewById(R.id.tilSearch)).getEditText().setText(text);
        layOut(services);
    }

    private static RecyclerView layOut(RecyclerView list) {
        // A 1080 by 100000 pixel layout leaves room for every row to be bound, so
        // findViewHolderForAdapterPosition finds any position instead of returning null for rows
        // off screen.
        list.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(100000, EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvApplicationTitle)).getText().toString();
    }

    private static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }

    private static TextInputLayout layout(CreateSubscription form, int id) {
        return form.findViewById(id);
    }

    private static EditText field(CreateSubscription form, int id) {
        return layout(form, id).getEditText();
    }

    /** Types key by key at the end of the field, through its input filters. */
    private static void type(EditText field, String text) {
        // Appending one character at a time runs the input filters on each keystroke; a single
        // setText would filter the whole string at once and could give a different result.
        for (char key : text.toCharArray())
            field.getText().append(key);
    }

    /** Opens the dropdown and taps the entry at this position (the details screen's too). */
    static void pick(AppCompatActivity form, int id, int position) {
        AutoCompleteTextView dropdown = form.findViewById(id);
        // The popup only exists once the dropdown is shown and the looper has run.
        dropdown.showDropDown();
        idle();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
        idle();
    }

    /** Opens the date picker, switches it to typing, types the day and confirms. */
    static void pickDate(AppCompatActivity form, Calendar day) {
        ((TextInputLayout) form.findViewById(R.id.tilNextPaymentDate)).getEditText().performClick();
        idle();
        // The date picker is found by its fragment tag and shown as a dialog.
        Dialog picker = ((DialogFragment) form.getSupportFragmentManager()
                .findFragmentByTag("MATERIAL_DATE_PICKER")).getDialog();
        // The header toggle switches the picker from calendar to text entry, so a date can be
        // typed in.
        picker.findViewById(R.id.mtrl_picker_header_toggle).performClick();
        idle();
        ((TextInputLayout) picker.findViewById(R.id.mtrl_picker_text_input_date)).getEditText()
                .setText(DateFormat.getDateInstance(DateFormat.SHORT).format(day.getTime()));
        idle();
        picker.findViewById(R.id.confirm_button).performClick();
        idle();
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        // Fails unless exactly one alarm is scheduled, so a test that uses it also proves that no
        // extra alarm was set.
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    private Cursor reminders() {
        // Column 0 is the subscription id and column 1 the reminder time; callers close the cursor
        // with try-with-resources.
        return new MyDatabaseHelper(context).getReadableDatabase()
                .rawQuery("SELECT NOTIFICATION_SUBSCRIPTION_ID, NOTIFICATION_TIME FROM My_Notifications", null);
    }

    /**
     * Depth-first and in child order; a matching view is added without searching inside it.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view))
            found.add(type.cast(view));
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /**
     * Draws the icon into a 48 by 48 bitmap and reads pixel (24, 24).
     */
    private static int centreColour(Drawable icon) {
        Bitmap picture = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 48, 48);
        icon.draw(new Canvas(picture));
        // The alpha byte is masked off so the result compares with a plain 0xRRGGBB value.
        return picture.getPixel(24, 24) & 0xFFFFFF;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
