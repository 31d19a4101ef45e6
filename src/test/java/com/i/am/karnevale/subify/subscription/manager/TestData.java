/*
 * Builds Subscriptions objects with every field set as for a saved monthly record, and writes them
 * through MyDatabaseHelper when asked. Both public builders share one private filler, which
 * numbers each record from a static counter. listed attaches a default service's JSON, while
 * custom sets a colour of its own. Nothing reaches the database until save is called.
 */
package com.i.am.karnevale.subify.subscription.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.i.am.karnevale.subify.subscription.manager.databases.MyDatabaseHelper;
import com.i.am.karnevale.subify.subscription.manager.helper.MyHelper;
import com.i.am.karnevale.subify.subscription.manager.models.Services;
import com.i.am.karnevale.subify.subscription.manager.models.Subscriptions;

/**
 * Stored subscriptions as CreateSubscription saves them (monthly, US dollars, credit card, no
 * reminder), for tests that start from rows already in the app's database.
 */
final class TestData {
    /**
     * Counts the records built in this JVM. Its value makes each subscription id, notification
     * request code and notification id distinct, even across test classes, because it is never
     * reset.
     */
    private static int saved;

    private TestData() {
    }

    /** A subscription of the listed service with this id ("1" is Netflix). */
    static Subscriptions listed(String serviceID, String name, String amount) {
        Services service = null;
        for (Services each : MyHelper.getDefaultServicesList())
            if (each.getServiceID().equals(serviceID)) service = each;
        Subscriptions subscription = recurring(serviceID, new Gson().toJson(service), name, amount);
        subscription.setServiceFromDefaultServiceList(true);
        return subscription;
    }

    /** A subscription of a service made with "Create New", in the given colour. */
    static Subscriptions custom(String name, String hexColor, String amount) {
        // The service id is built from the name, so two custom records with the same name share
        // it.
        Subscriptions subscription = recurring("CUSTOM_SERVICE_ID_" + name + "_",
                "NO_SERVICE_WAS_SELECTED_FROM_SERVICES_LIST", name, amount);
        subscription.setCustomServiceColorEnabled(true);
        subscription.setServiceCustomHexColor(hexColor);
        return subscription;
    }

    /** Inserts the subscription into the app's database and hands it back. */
    static Subscriptions save(Context context, Subscriptions subscription) {
        // Hands back the same object, so the id already set on it matches the stored row, which
        // SubscriptionDetailsViewTest relies on.
        new MyDatabaseHelper(context).insertNewSubscription(subscription);
        return subscription;
    }

    private static Subscriptions recurring(String serviceID, String serviceJSON, String name, String amount) {
        saved++;
        Subscriptions subscription = new Subscriptions(serviceID, serviceJSON,
                "SUBSCRIPTION_ID_" + saved + "_", name, "USD - Dollar", amount);
        // One timestamp serves as the first, next, created and modified dates, so the record
        // counts as paid now.
        long now = System.currentTimeMillis();
        subscription.setSubscriptionActive(true);
        subscription.setSubscriptionEmail("");
        subscription.setSubscriptionDescription("");
        subscription.setSubscriptionCategory("Bill");
        subscription.setPaymentCycle("Monthly");
        subscription.setPaymentMethod("Credit card");
        subscription.setPaymentFrequency(30);
        subscription.setCustomReminderNumberOfDaysBefore(30);
        subscription.setServiceCustomHexColor("#FFAB91");
        // Cycle enum 1 matches the Monthly text set above, and currency enum 4 matches USD, shown
        // as $.
        subscription.setPaymentCycleEnum(1);
        subscription.setPaymentMethodEnum(2);
        subscription.setSubscriptionCurrencyEnum(4);
        subscription.setReminderEnum(5);
        subscription.setRecurringPaymentEnabled(true);
        subscription.setNextPaymentDate(now);
        subscription.setFirstPaymentDate(now);
        subscription.setNotificationRequestCode(saved);
        subscription.setNotificationID(saved);
        subscription.setDateCreated(now);
        subscription.setDateModified(now);
        return subscription;
    }
}
