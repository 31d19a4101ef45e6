/*
 * Drives MainActivity and checks its effects on views, the database, the AlarmManager shadow and
 * started intents. Each test seeds rows with TestData, and with withReminder when alarms and
 * reminder rows are needed, before calling start, so the list is built from the database while the
 * activity sets itself up. MainActivity's static mCounter and isPremium carry over between
 * activities and tests, so resetStatics restores them around each test; the support-development
 * test depends on isPremium carrying into a second activity. Helpers read rows by adapter position
 * and reach dialogs through the latest dialog, after idling the main looper.
 */
package com.i.am.karnevale.subify.subscription.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.i.am.karnevale.subify.subscription.manager.activities.SubscriptionDetailsView;
import com.i.am.karnevale.subify.subscription.manager.databases.MyDatabaseHelper;
import com.i.am.karnevale.subify.subscription.manager.models.Subscriptions;
import com.i.am.karnevale.subify.subscription.manager.notifications.AlertReceiver;
import com.i.am.karnevale.subify.subscription.manager.notifications.NotificationChannels;
import com.i.am.karnevale.subify.subscription.manager.settings.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen's jobs: start (channels, title, grouped list or empty state, FAB), opening
 * details (directly or through the account picker), multi-delete with its confirmation, the
 * drawer, support development with the billing stand-in, the theme, and the ads. The grouping by
 * service, the multi-account count and the deletion of all a listed service's accounts are
 * checked on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The one application context shared by the database helpers, preferences, package manager and
     * system services used here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Annotated for both phases, so the statics start at -1 and false and are left that way even
     * when a test fails.
     */
    @Before
    @After
    public void resetStatics() {
        MainActivity.mCounter = -1;
        MainActivity.isPremium = false;
        // Lets a snackbar still showing time out, so the next test's snackbars are not queued behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void startShowsChannelsTitleEmptyStateThenOneRowPerService() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channels are checked before any activity is built, so they exist once the
        // application has started.
        assertNotNull(manager.getNotificationChannel(NotificationChannels.CHANNEL_1_ID));
        assertNotNull(manager.getNotificationChannel(NotificationChannels.CHANNEL_2_ID));

        // With no rows saved, the empty state shows while the FAB stays visible.
        MainActivity empty = start();
        assertEquals(context.getString(R.string.str_main_activity_app_title),
                ((CollapsingToolbarLayout) empty.findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.rlEmptyView).getVisibility());
        assertEquals(context.getString(R.string.empty_title), text(empty, R.id.tvEmptyTitle));
        assertEquals(context.getString(R.string.empty_message), text(empty, R.id.tvEmptyMessage));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.fab).getVisibility());

        // Four rows, two of them with service id 1, are saved so the grouping below yields three
        // rows.
        TestData.save(context, TestData.listed("1", "Netflix work", "15.49"));
        TestData.save(context, TestData.custom("Gym", "#123456", "30"));
        TestData.save(context, TestData.listed("3", "Amazon Prime", "8.99"));
        TestData.save(context, TestData.listed("1", "Netflix home", "15.49"));
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.rlEmptyView).getVisibility());
        // One row per service: the two Netflix accounts share service id 1 and collapse into a
        // single row.
        assertEquals(3, list(activity).getAdapter().getItemCount());
        // Rows sort by displayed title, and a listed service shows its catalogue name (Amazon
        // Prime Video, Netflix) instead of the saved name; both Netflix accounts cost 15.49, so
        // the price does not show which account the row took it from.
        String[][] expected = {{"Amazon Prime Video", "$8.99", "#00A8E1"}, {"Gym", "$30", "#123456"},
                {"Netflix", "$15.49", "#E50914"}};
        int[] icons = {R.drawable.ic_prime_video_logo, R.drawable.ic_ticket_outline, R.drawable.ic_netflix};
        for (int i = 0; i < expected.length; i++) {
            View row = row(activity, i);
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.ivAppIcon)).getDrawable()).getCreatedFromResId());
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.tvApplicationTitle)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.tvSubscriptionPrice)).getText().toString());
            assertEquals(Color.parseColor(expected[i][2]),
                    ((MaterialCardView) row.findViewById(R.id.mcvRoot)).getCardBackgroundColor().getDefaultColor());
        }
    }

    @Test
    public void tappingRowOpensDetailsAndMultiAccountServiceOpensAccountPicker() {
        Subscriptions prime = TestData.save(context, TestData.listed("3", "Amazon Prime", "8.99"));
        TestData.save(context, TestData.listed("1", "Netflix home", "15.49"));
        Subscriptions work = TestData.save(context, TestData.listed("1", "Netflix work", "17.99"));
        MainActivity activity = start();

        // Amazon Prime has one account, so tapping its row opens details directly, flagged as a
        // default service.
        row(activity, 0).findViewById(R.id.mcvRoot).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionDetailsView.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("KEY_IS_DEFAULT_SERVICE", false));
        // The subscription travels as JSON in the intent and is read back through Gson in
        // sentSubscription.
        assertEquals(prime.getSubscriptionID(), sentSubscription(intent).getSubscriptionID());
        SubscriptionDetailsView details = Robolectric.buildActivity(SubscriptionDetailsView.class, intent).setup().get();
        assertEquals("Amazon Prime Video", text(details, R.id.tvSubscriptionServiceTitle));
        assertEquals("$8.99", text(details, R.id.tvSubscriptionPrice));

        // The Netflix row groups two accounts, so tapping it starts no activity and shows the
        // account sheet.
        row(activity, 1).findViewById(R.id.mcvRoot).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView accounts = sheet.findViewById(R.id.rvRecycler);
        assertEquals(2, accounts.getAdapter().getItemCount());
        View second = accounts.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Netflix work", ((TextView) second.findViewById(R.id.tvSubscriptionTitle)).getText().toString());
        second.findViewById(R.id.mcvRoot).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubscriptionDetailsView.class.getName(), intent.getComponent().getClassName());
        assertEquals(work.getSubscriptionID(), sentSubscription(intent).getSubscriptionID());
        // Two seconds of looper time let the sheet's dismissal run after the account is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void longPressSelectsRowsAndDeleteAsksThenDeletesRowsRemindersAndAlarms() {
        withReminder(TestData.listed("3", "Amazon Prime", "8.99"));
        withReminder(TestData.listed("1", "Netflix home", "15.49"));
        withReminder(TestData.listed("1", "Netflix work", "17.99"));
        Subscriptions gym = withReminder(TestData.custom("Gym", "#123456", "30"));
        MainActivity activity = start();
        MyDatabaseHelper database = new MyDatabaseHelper(context);
        // Two saved rows share service id 1, which is what makes Netflix a multi-account service.
        assertEquals(2, database.getNumberOfOccurrences("1"));

        // The same two-row selection is made twice: first cancelled, then confirmed, so the cancel
        // pass proves nothing changes.
        for (boolean confirm : new boolean[]{false, true}) {
            row(activity, 0).findViewById(R.id.mcvRoot).performLongClick();
            idle();
            assertEquals("1 item selected", actionModeTitle(activity));
            // In action mode a tap on row 2 (Netflix) adds it to the selection instead of opening
            // details.
            row(activity, 2).findViewById(R.id.mcvRoot).performClick();
            idle();
            assertEquals("2 items selected", actionModeTitle(activity));
            assertNull(shadowOf(activity).getNextStartedActivity());
            AlertDialog dialog = delete(activity);
            TextView message = dialog.findViewById(android.R.id.message);
            // The warning names only the multi-account service selected, Netflix, and not the
            // single-account Amazon.
            assertTrue(message.getText().toString().startsWith(context.getString(R.string.str_delete_multi_account_service_part_a)));
            assertTrue(message.getText().toString().contains("\"Netflix\""));
            assertFalse(message.getText().toString().contains("Amazon"));
            // The neutral button cancels and the positive button deletes; both close action mode.
            dialog.getButton(confirm ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
            idle();
            assertNotEquals(View.VISIBLE, activity.findViewById(R.id.action_mode_bar).getVisibility());
            if (!confirm) {
                // After cancelling, all four rows, three list rows, four reminder rows and four
                // alarms remain.
                assertEquals(4, database.getListOfAllSubscriptions().size());
                assertEquals(3, list(activity).getAdapter().getItemCount());
                assertEquals(4, reminders(database).size());
                assertEquals(4, alarmCodes().size());
            }
        }
        // Confirming removed Amazon and both Netflix accounts, so deleting a grouped row deletes
        // every account of that service together with their reminders and alarms.
        assertEquals(1, database.getListOfAllSubscriptions().size());
        assertEquals(gym.getSubscriptionID(), database.getListOfAllSubscriptions().get(0).getSubscriptionID());
        assertEquals(0, database.getNumberOfOccurrences("1"));
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("Gym", ((TextView) row(activity, 0).findViewById(R.id.tvApplicationTitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.rlEmptyView).getVisibility());
        assertEquals(Collections.singletonList(gym.getSubscriptionID()), reminders(database));
        assertEquals(Collections.singletonList(gym.getNotificationRequestCode()), alarmCodes());

        row(activity, 0).findViewById(R.id.mcvRoot).performLongClick();
        idle();
        AlertDialog dialog = delete(activity);
        // A single-account selection gets a different fixed message with no service names.
        assertEquals(context.getString(R.string.str_delete_non_multi_account_services_message_body),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(database.getListOfAllSubscriptions().isEmpty());
        assertFalse(reminders(database).contains(gym.getSubscriptionID()));
        assertFalse(alarmCodes().contains(gym.getNotificationRequestCode()));
        // Deleting the last row brings back the empty state.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlEmptyView).getVisibility());
    }

    @Test
    public void drawerClosesOpensStorePageSettingsAndExits() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is open as soon as the looper idles.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        navigate(activity, R.id.nav_page_1);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        String details = "details?id=" + context.getPackageName();
        // Both review items start the same store page through the market scheme.
        for (int id : new int[]{R.id.nav_write_review, R.id.nav_leave_rating}) {
            navigate(activity, id);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://" + details, intent.getDataString());
        }
        // With no store app only a browser takes the page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + details));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checking on, an intent that no activity resolves fails to start, so the
        // market intent fails and the activity starts the web address instead, the only intent
        // given a handler here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        navigate(activity, R.id.nav_write_review);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
        // Turned back off so later navigations are not checked against resolvable activities.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        navigate(activity, R.id.nav_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        navigate(activity, R.id.nav_Exit);
        // The exit item finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void supportDevelopmentOpensNoPurchaseAndAPurchaseDropsTheBanner() {
        MainActivity activity = start();
        // No product details are loaded, so the support item starts no purchase flow, leaving
        // billingResult null and isPremium false.
        assertTrue(activity.productDetailsList.isEmpty());
        navigate(activity, R.id.nav_Support_Development);
        assertNull(activity.billingResult);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(MainActivity.isPremium);
        // The ad container holds one child, the banner.
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.linearLayoutAdContainer)).getChildCount());

        // The one paid case: the test hands the activity a purchase that the store would report.
        activity.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase("token", false)));
        // Idling lets the purchase handling posted on the main looper run before isPremium is
        // read.
        idle();
        assertTrue(MainActivity.isPremium);
        // isPremium is static, so a freshly started activity adds no banner child.
        assertEquals(0, ((LinearLayout) start().findViewById(R.id.linearLayoutAdContainer)).getChildCount());
    }

    @Test
    public void themeComesFromSavedSettingElseFromNightMode() {
        // qualifier, saved theme (-1 none), dark expected
        Object[][] cases = {{"+notnight", -1, false}, {"+notnight", 1, true}, {"+night", -1, true}, {"+night", 0, false}};
        // A saved theme of 1 gives the dark background and 0 the light one, whatever the night
        // qualifier; with none saved, the night qualifier decides.
        for (Object[] each : cases) {
            RuntimeEnvironment.setQualifiers((String) each[0]);
            // Clearing all preferences first keeps one case's saved theme from carrying into the
            // next.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit().clear();
            if ((int) each[1] >= 0) editor.putInt("PREFERENCE_APP_THEME_KEY", (int) each[1]);
            editor.commit();
            MainActivity activity = start();
            int expected = ContextCompat.getColor(context, (boolean) each[2] ? R.color.colorBlueBackground : R.color.colorWhiteBackground);
            TypedValue background = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
            // The message names the qualifier and saved value, so a failure shows which case
            // broke.
            assertEquals(each[0] + " " + each[1], expected, background.data);
            // The status bar takes the same colour as the theme background.
            assertEquals(expected, activity.getWindow().getStatusBarColor());
        }
    }

    @Test
    public void bannerContainerHiddenAndInterstitialOnLeavingDetailsShowsNothing() {
        TestData.save(context, TestData.custom("Gym", "#123456", "30"));
        MainActivity activity = start();
        LinearLayout banner = activity.findViewById(R.id.linearLayoutAdContainer);
        assertEquals(1, banner.getChildCount());
        // The banner view is added but its container stays hidden.
        assertEquals(View.GONE, banner.getVisibility());

        row(activity, 0).findViewById(R.id.mcvRoot).performClick();
        // Opening details moves the static counter from the -1 set by resetStatics to 0.
        assertEquals(0, MainActivity.mCounter);
        SubscriptionDetailsView details = Robolectric.buildActivity(SubscriptionDetailsView.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        details.onBackPressed();
        idle();
        assertTrue(details.isFinishing());
        // Leaving details starts no activity and shows no dialog.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    private static void navigate(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Robolectric draws no frames by itself: drawing lets the drawer's slide run.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Five rounds of drawing and 300 ms of looper time, 1.5 s in all, give the drawer's slide
        // room to finish.
        for (int i = 0; i < 5; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** Saves the subscription with its alarm and reminder row, as CreateSubscription does. */
    private Subscriptions withReminder(Subscriptions subscription) {
        TestData.save(context, subscription);
        // The alarm uses the subscription's request code, which alarmCodes reads back to tell
        // which alarms survive a delete.
        PendingIntent alarm = PendingIntent.getBroadcast(context, subscription.getNotificationRequestCode(),
                new Intent(context, AlertReceiver.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Set 86,400,000 ms, that is one day, ahead.
        alarms().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 86400000L, alarm);
        // Adds a reminder row keyed by the subscription id, the same key that reminders returns.
        new MyDatabaseHelper(context).createNewExpiringOrRenewSubscriptionReminder(subscription.getNotificationID(),
                subscription.getNotificationRequestCode(), "Subscription Expiring Soon", "", 1,
                subscription.getSubscriptionID(), System.currentTimeMillis(), "");
        return subscription;
    }

    private AlarmManager alarms() {
        return context.getSystemService(AlarmManager.class);
    }

    /** The request codes of the alarms that AlarmManager holds. */
    private List<Integer> alarmCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms())
            codes.add(shadowOf(alarm.operation).getRequestCode());
        return codes;
    }

    /** The subscription ids of the stored reminder rows. */
    private static List<String> reminders(MyDatabaseHelper database) {
        List<String> ids = new ArrayList<>();
        // Column 0 is the subscription id; the cursor closes when the try block ends.
        try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT NOTIFICATION_SUBSCRIPTION_ID FROM My_Notifications", null)) {
            while (cursor.moveToNext()) ids.add(cursor.getString(0));
        }
        return ids;
    }

    private static String actionModeTitle(MainActivity activity) {
        // The action mode bar's title carries the selection count.
        return ((ActionBarContextView) activity.findViewById(R.id.action_mode_bar)).getTitle().toString();
    }

    private static AlertDialog delete(MainActivity activity) {
        // The delete action sits in the action mode bar; clicking it opens the confirmation
        // dialog.
        activity.findViewById(R.id.action_mode_bar).findViewById(R.id.action_menu_delete).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Subscriptions sentSubscription(Intent intent) {
        // The same extra key the main screen writes when it opens details.
        return new Gson().fromJson(intent.getStringExtra("KEY_VIEW_THIS_SUBSCRIPTION_SENT_AS_JSON"), Subscriptions.class);
    }

    private MainActivity start() {
        // setup runs create, start and resume; idling afterwards runs work they posted, so the
        // list is ready to read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.rvRecycler);
    }

    private static View row(MainActivity activity, int position) {
        // Returns null unless the row at that position is currently laid out.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Takes any Activity so the details screen can be read too.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
