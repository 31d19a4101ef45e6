/*
 * Static helpers for an app that manages subscriptions: the built-in service catalogue and a
 * matching icon array, fixed lists of categories and payment cycles, currency symbols, a
 * relative-time header formatter, palettes that depend on the theme, keyboard and status-bar
 * tweaks, resets of preference flags, a contrast-color choice, alarm cancellation and reminder
 * lead times. Every method except the constructor is static, and the methods do not depend on each
 * other except that getCurrentThemeColors chooses between getLightColors and getDarkColors. The
 * palette and reset methods also overwrite the class's static fields, so those fields hold
 * whatever the most recent call produced.
 */
package com.i.am.karnevale.subify.subscription.manager.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;

import com.i.am.karnevale.subify.subscription.manager.R;
import com.i.am.karnevale.subify.subscription.manager.models.Services;
import com.i.am.karnevale.subify.subscription.manager.models.Subscriptions;
import com.i.am.karnevale.subify.subscription.manager.notifications.AlertReceiver;
import com.i.am.karnevale.subify.subscription.manager.themeChanger.ThemeChangerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyHelper {

    /**
     * Set only by the constructor; every other member is static and takes its Context as a
     * parameter instead.
     */
    Context myContext;
    public static final int NOTIFICATION_ACTIVE = 1;

    /**
     * Millisecond units used by getTimeAgoSimpleHeaders; DAY_MILLIS works out to 86,400,000, which
     * still fits in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Reassigned to the default preferences on every call to either reset method, so it is null
     * until one of them has run.
     */
    public static SharedPreferences defaultSharedPreferences;

    /**
     * Each palette method replaces its field with a new list on every call, so a list returned
     * earlier is not changed by a later call; the field and the newest returned list are the same
     * object.
     */
    private static ArrayList<String> colorsLight;
    private static ArrayList<String> colorsDark;
    private static ArrayList<String> currentThemeColors;

    public MyHelper(Context context) {
        myContext = context;
    }

    /**
     * Builds a new list on each call, so callers may change it freely. Seventy catalogue entries
     * are added, sorted by title, and then the "Create New" entry is put in front, giving it index
     * 0 and one more entry than the catalogue.
     */
    public static List<Services> getDefaultServicesList() {
        ArrayList<Services> defaultServices_List = new ArrayList<>();

        defaultServices_List.add(new Services("1", "Netflix", "#E50914", R.drawable.ic_netflix));
        defaultServices_List.add(new Services("2", "Amazon AWS", "#F79C34", R.drawable.ic_amazon_web_services_logo));
        defaultServices_List.add(new Services("3", "Amazon Prime Video", "#00A8E1", R.drawable.ic_prime_video_logo));
        defaultServices_List.add(new Services("4", "Apple Arcade", "#ff6b57", R.drawable.ic_gamepad_variant_outline));
        defaultServices_List.add(new Services("5", "Bitwarden", "#0572eb", R.drawable.ic_bitwarden_logo));
        defaultServices_List.add(new Services("6", "Creative Cloud", "#d31e25", R.drawable.ic_creative_cloud));
        defaultServices_List.add(new Services("7", "Discord Nitro", "#7289DA", R.drawable.ic_discord_logo));
        defaultServices_List.add(new Services("8", "Apple Music", "#fc546d", R.drawable.ic_apple_logo));
        defaultServices_List.add(new Services("9", "Kindle Unlimited", "#f8981d", R.drawable.amazon_kindle_logo_wine));
        defaultServices_List.add(new Services("10", "Apple One", "#282828", R.drawable.ic_apple_logo));
        defaultServices_List.add(new Services("11", "Apple TV+", "#282828", R.drawable.ic_television_classic));
        defaultServices_List.add(new Services("12", "Audible", "#243139", R.drawable.audible));
        defaultServices_List.add(new Services("13", "Crunchyroll", "#f37520", R.drawable.crunchyroll_logo_wine));
        defaultServices_List.add(new Services("14", "Dashlane", "#0e343d", R.drawable.dashlane_logo));
        defaultServices_List.add(new Services("15", "Deezer", "#282828", R.drawable.cib_deezer));
        defaultServices_List.add(new Services("16", "Digital Ocean", "#181818", R.drawable.digitalocean_logo_wine));
        defaultServices_List.add(new Services("17", "Discovery+", "#0152a3", R.drawable.discovery__01_01));
        defaultServices_List.add(new Services("18", "Disney+", "#302c69", R.drawable.disney__logo_wine));
        defaultServices_List.add(new Services("19", "Dropbox", "#0061fe", R.drawable.ic_dropbox_icon));
        defaultServices_List.add(new Services("20", "Duolingo", "#235391", R.drawable.owl));
        defaultServices_List.add(new Services("21", "Evernote", "#79d626", R.drawable.evernote));
        defaultServices_List.add(new Services("22", "ExpressVPN", "#da393f", R.drawable.ic_expressvpn_wordmark));
        defaultServices_List.add(new Services("23", "Figma", "#C8A2C8", R.drawable.figma_seeklogo_com));
        defaultServices_List.add(new Services("24", "Firebase", "#fecc2f", R.drawable.firebase_seeklogo_com));
        defaultServices_List.add(new Services("25", "FitBit", "#391241", R.drawable.fitbit_seeklogo_com));
        defaultServices_List.add(new Services("26", "Font Awesome", "#1c7ed7", R.drawable.font_awesome_seeklogo_com));
        defaultServices_List.add(new Services("27", "Funimation", "#41009a", R.drawable.ic_funimation_2016));
        defaultServices_List.add(new Services("28", "Github", "#1a1d22", R.drawable.ic_github));
        defaultServices_List.add(new Services("29", "Google One", "#1a73e9", R.drawable.google_one_logo));
        defaultServices_List.add(new Services("30", "Google Photos", "#0f9755", R.drawable.google_photos_logo));
        defaultServices_List.add(new Services("31", "Google Play Pass", "#e34134", R.drawable.google_play_pass_ticket));
        defaultServices_List.add(new Services("32", "Google Stadia", "#f74521", R.drawable.google_stadia_logo_wine));
        defaultServices_List.add(new Services("33", "HBO Go", "#010101", R.drawable.hbo_logo_wine));
        defaultServices_List.add(new Services("34", "HBO Max", "#6b1bd2", R.drawable.hbo_logo_wine));
        defaultServices_List.add(new Services("35", "Heroku", "#3f357a", R.drawable.heroku_seeklogo_com));
        defaultServices_List.add(new Services("36", "Hulu", "#3bb53c", R.drawable.hulu_logo_wine));
        defaultServices_List.add(new Services("37", "Humble Bundle", "#cc2a28", R.drawable.humblebundle));
        defaultServices_List.add(new Services("38", "IFTTT", "#282828", R.drawable.ifttt));
        defaultServices_List.add(new Services("39", "Instacart", "#ff8201", R.drawable.instacart_logo));
        defaultServices_List.add(new Services("40", "Last.fm", "#d1232c", R.drawable.last_fm_logo_wine));
        defaultServices_List.add(new Services("41", "LastPass", "#d22d27", R.drawable.lastpass));
        defaultServices_List.add(new Services("42", "Liongsgate Play", "#282828", R.drawable.ic_lionsgate_logo));
        defaultServices_List.add(new Services("43", "Medium", "#191919", R.drawable.medium_seeklogo_com));
        defaultServices_List.add(new Services("44", "Microsoft Office 365", "#0178d4", R.drawable.ic_microsoft_windows));
        defaultServices_List.add(new Services("45", "Nintendo Switch Online", "#e61a23", R.drawable.nintendo_switch_seeklogo_com));
        defaultServices_List.add(new Services("46", "NordVPN", "#4687ff", R.drawable.logo_of_nordvpn));
        defaultServices_List.add(new Services("47", "OneDrive", "#27a3e3", R.drawable.onedrive_logo_wine));
        defaultServices_List.add(new Services("48", "Paramount+", "#0161f6", R.drawable.paramount_plus));
        defaultServices_List.add(new Services("49", "Patreon", "#ff424e", R.drawable.https_www_patreon_com_seeklogo_com));
        defaultServices_List.add(new Services("50", "Playstation Plus", "#f8d61c", R.drawable.ic_sony_playstation));
        defaultServices_List.add(new Services("51", "Skillshare", "#01ff85", R.drawable.ic_skillshare_2019_logo));
        defaultServices_List.add(new Services("52", "Slack", "#ef0451", R.drawable.slack_seeklogo_com));
        defaultServices_List.add(new Services("53", "Spotify", "#1ed760", R.drawable.ic_spotify));
        defaultServices_List.add(new Services("54", "TIM", "#484848", R.drawable.tim_brasil_logo_wine));
        defaultServices_List.add(new Services("55", "Tele2", "#1f2229", R.drawable.tele2_logo_wine));
        defaultServices_List.add(new Services("56", "The Washington Post", "#282828", R.drawable.ic_the_washington_post_icon));
        defaultServices_List.add(new Services("57", "Tidal", "#17867f", R.drawable.tidal_seeklogo_com));
        defaultServices_List.add(new Services("58", "Twitch", "#9147ff", R.drawable.twitch_seeklogo_com));
        defaultServices_List.add(new Services("59", "Uber", "#212121", R.drawable.uber_logo_wine));
        defaultServices_List.add(new Services("60", "Xbox Game Pass", "#377424", R.drawable.xbox_game_pass_seeklogo_com));
        defaultServices_List.add(new Services("61", "Xbox Live Gold", "#377424", R.drawable.xbox_1));
        defaultServices_List.add(new Services("62", "Youtube Music", "#fe0000", R.drawable.youtube));
        defaultServices_List.add(new Services("63", "Youtube Premium", "#fe0000", R.drawable.youtube));
        defaultServices_List.add(new Services("64", "Apple iCloud", "#39adfa", R.drawable.ic_apple_logo));
        defaultServices_List.add(new Services("65", "PayPal Credit", "#005ea6", R.drawable.ic_paypal_credit));
        defaultServices_List.add(new Services("66", "Sketch", "#f5a800", R.drawable.ic_diamond_stone));
        defaultServices_List.add(new Services("67", "T-Mobile", "#e40177", R.drawable.ic_t_mobile));
        defaultServices_List.add(new Services("68", "TunnelBear", "#f8ba1b", R.drawable.ic_teddy_bear));
        defaultServices_List.add(new Services("69", "Vodafone", "#484848", R.drawable.ic_vodafone_2017));
        defaultServices_List.add(new Services("70", "Intellij IDEA", "#181818", R.drawable.ic_intellij_idea));

        // String.compareTo compares UTF-16 values, so the sort is case-sensitive and every
        // upper-case letter sorts before any lower-case one after a shared prefix.
        // Collections.sort is stable, so entries with equal titles keep the order they were added
        // in.
        Collections.sort(defaultServices_List, (serviceX,serviceY) -> serviceX.getServiceTitle().compareTo(serviceY.getServiceTitle()));
        // Inserted after the sort so that its title does not affect its place; it always stays
        // first, which the add icon at index 0 of serviceIcons mirrors.
        defaultServices_List.add(0, new Services("0", "Create New", "#FF5722", R.drawable.ic_baseline_add));

        return defaultServices_List;
    }


    /**
     * Returns a new list on each call in a fixed display order, not sorted; "Other" stays last.
     */
    public static ArrayList<String> getCategoriesList() {
        ArrayList<String> categories = new ArrayList<>();

        categories.add("Bill");
        categories.add("Digital Content");
        categories.add("Entertainment");
        categories.add("Food Services");
        categories.add("Gaming");
        categories.add("Loot Box");
        categories.add("Magazines");
        categories.add("Music");
        categories.add("Movies & TV");
        categories.add("Ride Sharing");
        categories.add("Food & Drink");
        categories.add("Software");
        categories.add("Other");

        return categories;
    }

    /**
     * The order matters to callers that work by position, since "Custom" is the sixth entry, at
     * index 5.
     */
    public static ArrayList<String> getPaymentCycleList() {
        ArrayList<String> cycles = new ArrayList<>();

        cycles.add("Weekly");
        cycles.add("Monthly");
        cycles.add("Quarterly");
        cycles.add("Half-Yearly");
        cycles.add("Yearly");
        cycles.add("Custom");

        return cycles;
    }


    /**
     * Maps a picker position to a symbol: 0 gives "£", both 1 and 2 give "¥", 3 gives "€", 4 gives
     * "$", 5 "Kr", 6 "Fr", 7 "₩". Any other value, including a negative one, also falls back to
     * "$".
     */
    public static String getCurrencySymbol(int positionID) {
        if (positionID == 0) {
            return "£";
        } else if (positionID == 1 || positionID == 2) {
            return "¥";
        } else if (positionID == 3) {
            return "€";
        } else if (positionID == 4) {
            return "$";
        } else if (positionID == 5) {
            return "Kr";
        } else if (positionID == 6) {
            return "Fr";
        } else if (positionID == 7) {
            return "₩";
        } else {
            return "$";
        }
    }

    /**
     * Turns an epoch timestamp into a coarse header label measured back from the current clock; it
     * returns null for a time in the future or a time that is zero or negative.
     */
    public static String getTimeAgoSimpleHeaders(long timestamp) {
        // Any value below 10^12 is read as seconds. A value of 0 stays 0 after scaling and is then
        // rejected below.
        if (timestamp < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            timestamp *= 1000;
        }

        long now = System.currentTimeMillis();

        // Checked after scaling, so a value given in seconds is compared with the clock in
        // milliseconds too.
        if (timestamp > now || timestamp <= 0) {

            return null;
        }

        // Always zero or positive here, because future timestamps have already returned.
        final long diff = now - timestamp;

        if (diff < MINUTE_MILLIS) {

            return "just now";

        } else if (diff < 2 * MINUTE_MILLIS) {

            return "a minute ago";

        } else if (diff < 50 * MINUTE_MILLIS) {

                return "Today";

        } else if (diff < 90 * MINUTE_MILLIS) {

                return "Today";

        } else if (diff < 24 * HOUR_MILLIS) {

            return "Today";

        } else if (diff < 48 * HOUR_MILLIS) {

            return "Yesterday";

        } else {

            // Integer division rounds down: a gap of 100 hours gives 100 / 24 = 4, that is "4 Days
            // Ago", and a gap of exactly 48 hours gives "2 Days Ago".
            return diff / DAY_MILLIS + " Days Ago";

        }
    }

    /**
     * Resolves the sixteen dark palette colors through the context, so each value follows the
     * resource qualifiers currently in effect. Integer.toHexString prints the ARGB int without a
     * sign or padding, so an opaque color such as 0xFF2196F3 becomes "#ff2196f3", the #AARRGGBB
     * form that Color.parseColor accepts.
     */
    public static ArrayList<String> getDarkColors(Context context) {
        colorsDark = new ArrayList<String>();
        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_0)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_1)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_2)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_3)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_4)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_5)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_6)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_7)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_8)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_9)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_10)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_11)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_12)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_13)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_14)));

        colorsDark.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_dark_15)));

        return colorsDark;
    }

    /**
     * Mirrors getDarkColors for the sixteen light palette resources, with the same hex formatting,
     * and replaces the colorsLight field.
     */
    public static ArrayList<String> getLightColors(Context context) {
        colorsLight = new ArrayList<String>();
        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_0)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_1)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_2)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_3)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_4)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_5)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_6)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_7)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_8)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_9)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_10)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_11)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_12)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_13)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_14)));

        colorsLight.add("#" + Integer.toHexString(ContextCompat.getColor(context, R.color.color_light_15)));

        return colorsLight;
    }

    /**
     * Uses the stored theme choice first. Only the automatic theme looks at the system night-mode
     * bit, where "yes" gives the dark palette and both "no" and "undefined" give the light one. If
     * the stored theme matches none of the three constants, the empty list created at the start is
     * returned.
     */
    public static ArrayList<String> getCurrentThemeColors(Context context) {
        currentThemeColors = new ArrayList<String>();
        ThemeChangerHelper themeChangerHelper = new ThemeChangerHelper(context);

        // Masking uiMode keeps only the night-mode bits, so the switch below compares against the
        // UI_MODE_NIGHT_* constants alone.
        int nightModeFlags =
                context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

        if (themeChangerHelper.getWhichTheme() == themeChangerHelper.THEME_LIGHT) {
            currentThemeColors = getLightColors(context);
        } else if (themeChangerHelper.getWhichTheme() == ThemeChangerHelper.THEME_DARK) {
            currentThemeColors = getDarkColors(context);
        } else if (themeChangerHelper.getWhichTheme() == themeChangerHelper.THEME_AUTO) {

            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:

                    currentThemeColors = getDarkColors(context);

                    break;

                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:

                    currentThemeColors = getLightColors(context);

                    break;
            }
        }

        return currentThemeColors;
    }

    public static void hideKeyboard(Activity activity) {
        // getSystemService can return null, which is why the call below is guarded instead of
        // failing.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Writes false under the "KEY_NEW_SUBSCRIPTION_INSERTED" key. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so a read straight afterwards
     * already sees false.
     */
    public static void resetInsertNewSubscriptionIntoList(Context context) {
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editorPreferences = defaultSharedPreferences.edit();
        editorPreferences.putBoolean("KEY_NEW_SUBSCRIPTION_INSERTED", false);
        editorPreferences.apply();
    }

    /**
     * Does the same as resetInsertNewSubscriptionIntoList but for the "KEY_SUBSCRIPTION_UPDATED"
     * flag, and also reassigns the shared static preferences field.
     */
    public static void resetUpdateSubscription(Context context) {
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editorPreferences = defaultSharedPreferences.edit();
        editorPreferences.putBoolean("KEY_SUBSCRIPTION_UPDATED", false);
        editorPreferences.apply();
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so either input returns false before the
     * pattern matcher is reached.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Adds the light-status-bar flag to the view's existing flags with a bitwise OR, so flags
     * already set stay set.
     */
    public static void setLightStatusBar(View view, Activity activity) {
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void clearLightStatusBar(Activity activity) {
        // Only sets the status bar to the colorWhiteBackground resource; it does not clear the
        // flag that setLightStatusBar adds.
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorWhiteBackground));
    }

    /**
     * Compares the WCAG contrast ratio of white and of black against the given background and
     * returns the better text color. A tie goes to black. For a "#FFFFFF" background, white scores
     * 1 and black 21, so the result is "#000000". Color.parseColor throws IllegalArgumentException
     * for a string it cannot parse.
     */
    public static String getContrastColor(String colorString) {

        if (ColorUtils.calculateContrast(Color.WHITE, Color.parseColor(colorString)) >
                ColorUtils.calculateContrast(Color.BLACK, Color.parseColor(colorString))) {
            // White contrasts better with this background, so text should be white
            return "#FFFFFF";
        } else {
            return "#000000";
        }
    }

    /**
     * Cancels the reminder alarm for one subscription by rebuilding its PendingIntent and passing
     * it to AlarmManager.cancel.
     */
    public static void cancelNotificationAlarm(Context context, Subscriptions subscriptions) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // For the match to work, the intent must equal the one used when the alarm was scheduled
        // under Intent.filterEquals, which ignores extras, and it must use the same request code,
        // here the subscription's notification request code.
        Intent intent = new Intent(context, AlertReceiver.class);
        // FLAG_IMMUTABLE is required on newer Android versions. With FLAG_UPDATE_CURRENT, a new
        // PendingIntent is created if none existed, and cancelling it then has no effect.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, subscriptions.getNotificationRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Index 0 holds the add icon, followed by one icon for each catalogue entry in the order
     * getDefaultServicesList adds them, before that list is sorted.
     */
    public static int[] serviceIcons = {
            R.drawable.ic_baseline_add,
            R.drawable.ic_netflix,
            R.drawable.ic_amazon_web_services_logo,
            R.drawable.ic_prime_video_logo,
            R.drawable.ic_gamepad_variant_outline,
            R.drawable.ic_bitwarden_logo,
            R.drawable.ic_creative_cloud,
            R.drawable.ic_discord_logo,
            R.drawable.ic_apple_logo,
            R.drawable.amazon_kindle_logo_wine,
            R.drawable.ic_apple_logo,
            R.drawable.ic_television_classic,
            R.drawable.audible,
            R.drawable.crunchyroll_logo_wine,
            R.drawable.dashlane_logo,
            R.drawable.cib_deezer,
            R.drawable.digitalocean_logo_wine,
            R.drawable.discovery__01_01,
            R.drawable.disney__logo_wine,
            R.drawable.ic_dropbox_icon,
            R.drawable.owl,
            R.drawable.evernote,
            R.drawable.ic_expressvpn_wordmark,
            R.drawable.figma_seeklogo_com,
            R.drawable.firebase_seeklogo_com,
            R.drawable.fitbit_seeklogo_com,
            R.drawable.font_awesome_seeklogo_com,
            R.drawable.ic_funimation_2016,
            R.drawable.ic_github,
            R.drawable.google_one_logo,
            R.drawable.google_photos_logo,
            R.drawable.google_play_pass_ticket,
            R.drawable.google_stadia_logo_wine,
            R.drawable.hbo_logo_wine,
            R.drawable.hbo_logo_wine,
            R.drawable.heroku_seeklogo_com,
            R.drawable.hulu_logo_wine,
            R.drawable.humblebundle,
            R.drawable.ifttt,
            R.drawable.instacart_logo,
            R.drawable.last_fm_logo_wine,
            R.drawable.lastpass,
            R.drawable.ic_lionsgate_logo,
            R.drawable.medium_seeklogo_com,
            R.drawable.ic_microsoft_windows,
            R.drawable.nintendo_switch_seeklogo_com,
            R.drawable.logo_of_nordvpn,
            R.drawable.onedrive_logo_wine,
            R.drawable.paramount_plus,
            R.drawable.https_www_patreon_com_seeklogo_com,
            R.drawable.ic_sony_playstation,
            R.drawable.ic_skillshare_2019_logo,
            R.drawable.slack_seeklogo_com,
            R.drawable.ic_spotify,
            R.drawable.tim_brasil_logo_wine,
            R.drawable.tele2_logo_wine,
            R.drawable.ic_the_washington_post_icon,
            R.drawable.tidal_seeklogo_com,
            R.drawable.twitch_seeklogo_com,
            R.drawable.uber_logo_wine,
            R.drawable.xbox_game_pass_seeklogo_com,
            R.drawable.xbox_1,
            R.drawable.youtube,
            R.drawable.youtube,
            R.drawable.ic_apple_logo,
            R.drawable.ic_paypal_credit,
            R.drawable.ic_diamond_stone,
            R.drawable.ic_t_mobile,
            R.drawable.ic_teddy_bear,
            R.drawable.ic_vodafone_2017,
            R.drawable.ic_intellij_idea,

    };

    /**
     * Converts a reminder choice into minutes before the due time: position 0 gives 90, 1 gives
     * 1,440 (one day), 2 gives 4,320, 3 gives 7,200 and 4 gives 10,080. Position 6 uses
     * customDayBefore days, so 2 gives 2 * 24 * 60 = 2,880. Any other position, including 5,
     * returns 60.
     */
    public static int getHowManyMinutesBeforeAlarm(int positionItem, int customDayBefore) {
        if (positionItem == 0) {
            return 90;
        } else if (positionItem == 1) {
            return 24 * 60;
        } else if (positionItem == 2) {
            return 3 * 24 * 60;
        } else if (positionItem == 3) {
            return 5 * 24 * 60;
        } else if (positionItem == 4) {
            return 7 * 24 * 60;
        } else if (positionItem == 6) {
            return customDayBefore * 24 * 60;
        }
        return 60;
    }
}
