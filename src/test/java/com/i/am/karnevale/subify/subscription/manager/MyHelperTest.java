/*
 * Checks MyHelper's static rules against fixed inputs: each reminder choice maps to a minute
 * count, each currency position to a symbol, a hex colour to black or white text, a timestamp to a
 * coarse header and a string to an e-mail verdict. The contrast test also drives
 * SubscriptionsListAdapter's own copy of the colour rule, so both must agree. The adapter needs an
 * application context, which is why the class runs under Robolectric.
 */
package com.i.am.karnevale.subify.subscription.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.i.am.karnevale.subify.subscription.manager.adapters.SubscriptionsListAdapter;
import com.i.am.karnevale.subify.subscription.manager.helper.MyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The rules the jobs rest on: reminder minutes per choice, currency symbols, the text colour
 * that contrasts with a service colour, the time-ago headers and the e-mail check.
 */
@RunWith(RobolectricTestRunner.class)
public class MyHelperTest {
    /**
     * Millisecond spans used to place timestamps a set distance before now: 60,000 per minute,
     * 3,600,000 per hour and 86,400,000 per day.
     */
    private static final long MINUTE = 60_000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    @Test
    public void reminderMinutesPerChoice() {
        // The index is the reminder choice and 1440 is minutes per day, so choice 3 expects 5 ×
        // 1440 = 7200.
        int[] minutes = {90, 1440, 3 * 1440, 5 * 1440, 7 * 1440, 60};
        for (int choice = 0; choice < minutes.length; choice++)
            assertEquals("choice " + choice, minutes[choice], MyHelper.getHowManyMinutesBeforeAlarm(choice, 4));
        // Choice 6 takes its day count from the second argument, so 4 days gives 4 × 1440 = 5760
        // minutes. A choice past the table (9) is expected to fall back to 60.
        assertEquals(4 * 1440, MyHelper.getHowManyMinutesBeforeAlarm(6, 4));
        assertEquals(60, MyHelper.getHowManyMinutesBeforeAlarm(9, 4));
    }

    @Test
    public void currencySymbolPerPosition() {
        // Positions 1 and 2 share the yen sign, and position 8, past the table, is expected to
        // give the dollar sign.
        String[] symbols = {"£", "¥", "¥", "€", "$", "Kr", "Fr", "₩"};
        for (int position = 0; position < symbols.length; position++)
            assertEquals(symbols[position], MyHelper.getCurrencySymbol(position));
        assertEquals("$", MyHelper.getCurrencySymbol(8));
    }

    @Test
    public void contrastColourIsBlackOnLightAndWhiteOnDark() {
        SubscriptionsListAdapter adapter = new SubscriptionsListAdapter(new ArrayList<>(), RuntimeEnvironment.getApplication());
        // Each pair is a service colour and the text colour expected on it. Yellow and the pale
        // orange that TestData uses by default get black. Navy and Netflix red get white.
        String[][] cases = {{"#FFFF00", "#000000"}, {"#FFAB91", "#000000"}, {"#000080", "#FFFFFF"}, {"#E50914", "#FFFFFF"}};
        for (String[] each : cases) {
            assertEquals(each[0], each[1], MyHelper.getContrastColor(each[0]));
            assertEquals(each[0], each[1], adapter.getContrastColor(each[0]));
        }
    }

    @Test
    public void timeAgoHeaders() {
        // Now is read once so every offset counts from the same instant. The helper reads its own
        // clock a moment later, and the margins absorb that.
        long now = System.currentTimeMillis();
        assertEquals("just now", MyHelper.getTimeAgoSimpleHeaders(now - 30_000));
        assertEquals("a minute ago", MyHelper.getTimeAgoSimpleHeaders(now - 90_000));
        assertEquals("Today", MyHelper.getTimeAgoSimpleHeaders(now - 10 * MINUTE));
        // 70 minutes and 23 hours still count as Today, so there is no separate header per hour.
        assertEquals("Today", MyHelper.getTimeAgoSimpleHeaders(now - 70 * MINUTE));
        assertEquals("Today", MyHelper.getTimeAgoSimpleHeaders(now - 23 * HOUR));
        assertEquals("Yesterday", MyHelper.getTimeAgoSimpleHeaders(now - 30 * HOUR));
        assertEquals("3 Days Ago", MyHelper.getTimeAgoSimpleHeaders(now - 3 * DAY - HOUR));
        // Dividing by 1000 passes the time in seconds, and the same kind of header is expected as
        // for a millisecond value.
        assertEquals("2 Days Ago", MyHelper.getTimeAgoSimpleHeaders((now - 2 * DAY - HOUR) / 1000));
        // A time in the future gives no header at all.
        assertNull(MyHelper.getTimeAgoSimpleHeaders(now + HOUR));
    }

    @Test
    public void emailCheck() {
        assertTrue(MyHelper.isValidEmail("someone@mailbox.example"));
        assertFalse(MyHelper.isValidEmail("someone@"));
        assertFalse(MyHelper.isValidEmail("someone mailbox.example"));
        // An empty string is rejected and does not throw.
        assertFalse(MyHelper.isValidEmail(""));
    }
}
