/*
 * Carries one subscription record as a mutable bean: names and text fields, a service ID and a
 * serviceJSON string, amount and currency, payment cycle and method, reminder and recurrence
 * settings, notification identifiers and several long timestamps. Many settings appear twice, once
 * as text and once as an int code, and the two are stored independently; nothing here keeps them
 * in agreement or validates any value. All fields are primitives or Strings, so default Java
 * serialization writes the whole record. Each getter returns only what was last set, or the Java
 * default of null, 0 or false.
 */
package com.i.am.karnevale.subify.subscription.manager.models;

import java.io.Serializable;

public class Subscriptions implements Serializable {
    /**
     * The amount is kept as a String, so any text is accepted and never parsed or rounded here;
     * arithmetic needs a conversion first. serviceJSON is stored and returned verbatim.
     */
    private String serviceID, serviceJSON, subscriptionID, subscriptionName, subscriptionEmail, subscriptionDescription, subscriptionCategory, subscriptionCurrency, subscriptionAmount, paymentCycle, paymentMethod;
    /**
     * Each int code is set apart from its text twin above, so setSubscriptionCurrencyEnum(2)
     * leaves subscriptionCurrency unchanged; a change to one needs a matching call for the other
     * if both are read.
     */
    private int subscriptionCategoryEnum, subscriptionCurrencyEnum, paymentCycleEnum, paymentMethodEnum, reminderEnum, recurringPaymentEnum;
    /**
     * Fields without private, like subscriptionActive, are package-private, so other classes in
     * this package can read or write them directly without going through the setters.
     */
    boolean subscriptionActive;
    /**
     * notificationID is a long while the request code below is an int; AlertReceiver likewise
     * reads a long NOTIFICATION_ID and an int REQUEST_CODE, and only the int is passed to notify
     * as the shown notification's id.
     */
    long notificationID;
    private int notificationRequestCode;
    private int paymentFrequency;
    private int customPaymentPeriodEnum;
    boolean reminderEnabled;
    private String serviceCustomHexColor;
    private int renewalEnum;
    boolean customServiceColorEnabled;
    /**
     * The date fields are plain longs with no unit or ordering checked here; unset dates read as
     * 0, and nothing enforces that the first payment precedes the last.
     */
    long firstPaymentDate;
    long lastPaymentDate;
    long nextPaymentDate;
    /**
     * These flags default to false, so a record built with either constructor reports recurring
     * payments, custom reminders and default-list origin as off until set.
     */
    boolean recurringPaymentEnabled, customReminderDateSetAndEnabled, serviceFromDefaultServiceList;
    long dateCreated, dateModified;
    /**
     * Stored as given; zero or negative day counts are not rejected.
     */
    private int customReminderNumberOfDaysBefore;

    /**
     * Leaves every field at its Java default, so isSubscriptionActive() returns false and every
     * date reads 0 until set.
     */
    public Subscriptions(){

    }

    /**
     * Fills only six identity and price fields; for example new Subscriptions(id, json, sid, name,
     * "EUR", "9.99") still has subscriptionActive and reminderEnabled false, every int code 0 and
     * every date 0.
     */
    public Subscriptions(String serviceID, String serviceJSON, String subscriptionID, String subscriptionName, String subscriptionCurrency, String subscriptionAmount){
        this.serviceID = serviceID;
        this.serviceJSON = serviceJSON;
        this.subscriptionID = subscriptionID;
        this.subscriptionName = subscriptionName;
        this.subscriptionCurrency = subscriptionCurrency;
        this.subscriptionAmount = subscriptionAmount;
    }

    public int getRenewalEnum() {
        return renewalEnum;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public void setServiceJSON(String serviceJSON) {
        this.serviceJSON = serviceJSON;
    }

    public void setSubscriptionID(String subscriptionID) {
        this.subscriptionID = subscriptionID;
    }

    public void setSubscriptionName(String subscriptionName) {
        this.subscriptionName = subscriptionName;
    }

    public void setSubscriptionEmail(String subscriptionEmail) {
        this.subscriptionEmail = subscriptionEmail;
    }

    public void setSubscriptionDescription(String subscriptionDescription) {
        this.subscriptionDescription = subscriptionDescription;
    }

    public void setSubscriptionCategory(String subscriptionCategory) {
        this.subscriptionCategory = subscriptionCategory;
    }

    public void setSubscriptionCurrency(String subscriptionCurrency) {
        this.subscriptionCurrency = subscriptionCurrency;
    }

    public void setSubscriptionAmount(String subscriptionAmount) {
        this.subscriptionAmount = subscriptionAmount;
    }

    public void setPaymentCycle(String paymentCycle) {
        this.paymentCycle = paymentCycle;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setSubscriptionCategoryEnum(int subscriptionCategoryEnum) {
        this.subscriptionCategoryEnum = subscriptionCategoryEnum;
    }

    public void setSubscriptionCurrencyEnum(int subscriptionCurrencyEnum) {
        this.subscriptionCurrencyEnum = subscriptionCurrencyEnum;
    }

    public void setPaymentCycleEnum(int paymentCycleEnum) {
        this.paymentCycleEnum = paymentCycleEnum;
    }

    public void setPaymentMethodEnum(int paymentMethodEnum) {
        this.paymentMethodEnum = paymentMethodEnum;
    }

    public void setCustomReminderNumberOfDaysBefore(int customReminderNumberOfDaysBefore) {
        this.customReminderNumberOfDaysBefore = customReminderNumberOfDaysBefore;
    }

    public void setRecurringPaymentEnabled(boolean recurringPaymentEnabled) {
        this.recurringPaymentEnabled = recurringPaymentEnabled;
    }

    public void setCustomReminderDateSetAndEnabled(boolean customReminderDateSetAndEnabled) {
        this.customReminderDateSetAndEnabled = customReminderDateSetAndEnabled;
    }

    public void setServiceFromDefaultServiceList(boolean serviceFromDefaultServiceList) {
        this.serviceFromDefaultServiceList = serviceFromDefaultServiceList;
    }

    /**
     * Overwrites the value with no link to the first or last payment date or to the cycle fields;
     * the next date is computed by the caller.
     */
    public void setNextPaymentDate(long nextPaymentDate) {
        this.nextPaymentDate = nextPaymentDate;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * No other setter updates dateModified, so it changes only when this method is called.
     */
    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setReminderEnum(int reminderEnum) {
        this.reminderEnum = reminderEnum;
    }

    public void setRecurringPaymentEnum(int recurringPaymentEnum) {
        this.recurringPaymentEnum = recurringPaymentEnum;
    }

    public void setPaymentFrequency(int paymentFrequency) {
        this.paymentFrequency = paymentFrequency;
    }

    public void setCustomPaymentPeriodEnum(int customPaymentPeriodEnum) {
        this.customPaymentPeriodEnum = customPaymentPeriodEnum;
    }

    /**
     * Only stores the flag; no alarm or notification is scheduled or cancelled here.
     */
    public void setReminderEnabled(boolean reminderEnabled) {
        this.reminderEnabled = reminderEnabled;
    }

    /**
     * Turning this flag on does not set serviceCustomHexColor, and a color already stored there
     * stays after the flag is turned off.
     */
    public void setCustomServiceColorEnabled(boolean customServiceColorEnabled) {
        this.customServiceColorEnabled = customServiceColorEnabled;
    }

    public void setRenewalEnum(int renewalEnum) {
        this.renewalEnum = renewalEnum;
    }

    public void setFirstPaymentDate(long firstPaymentDate) {
        this.firstPaymentDate = firstPaymentDate;
    }

    public void setLastPaymentDate(long lastPaymentDate) {
        this.lastPaymentDate = lastPaymentDate;
    }

    public long getNotificationID() {
        return notificationID;
    }

    public void setNotificationID(long notificationID) {
        this.notificationID = notificationID;
    }

    public int getNotificationRequestCode() {
        return notificationRequestCode;
    }

    public void setNotificationRequestCode(int notificationRequestCode) {
        this.notificationRequestCode = notificationRequestCode;
    }

    public boolean isSubscriptionActive() {
        return subscriptionActive;
    }

    public void setSubscriptionActive(boolean subscriptionActive) {
        this.subscriptionActive = subscriptionActive;
    }

    public long getFirstPaymentDate() {
        return firstPaymentDate;
    }

    public String getServiceCustomHexColor() {
        return serviceCustomHexColor;
    }

    public long getLastPaymentDate() {
        return lastPaymentDate;
    }

    public void setServiceCustomHexColor(String serviceCustomHexColor) {
        this.serviceCustomHexColor = serviceCustomHexColor;
    }

    public boolean isReminderEnabled() {
        return reminderEnabled;
    }

    public boolean isCustomServiceColorEnabled() {
        return customServiceColorEnabled;
    }

    public int getCustomPaymentPeriodEnum() {
        return customPaymentPeriodEnum;
    }

    public int getPaymentFrequency() {
        return paymentFrequency;
    }

    public int getRecurringPaymentEnum() {
        return recurringPaymentEnum;
    }

    public int getReminderEnum() {
        return reminderEnum;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getServiceJSON() {
        return serviceJSON;
    }

    public String getSubscriptionID() {
        return subscriptionID;
    }

    public String getSubscriptionName() {
        return subscriptionName;
    }

    public String getSubscriptionEmail() {
        return subscriptionEmail;
    }

    public String getSubscriptionDescription() {
        return subscriptionDescription;
    }

    public String getSubscriptionCategory() {
        return subscriptionCategory;
    }

    public String getSubscriptionCurrency() {
        return subscriptionCurrency;
    }

    public String getSubscriptionAmount() {
        return subscriptionAmount;
    }

    public String getPaymentCycle() {
        return paymentCycle;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public int getSubscriptionCategoryEnum() {
        return subscriptionCategoryEnum;
    }

    public int getSubscriptionCurrencyEnum() {
        return subscriptionCurrencyEnum;
    }

    public int getPaymentCycleEnum() {
        return paymentCycleEnum;
    }

    public int getPaymentMethodEnum() {
        return paymentMethodEnum;
    }

    public int getCustomReminderNumberOfDaysBefore() {
        return customReminderNumberOfDaysBefore;
    }

    public boolean isRecurringPaymentEnabled() {
        return recurringPaymentEnabled;
    }

    public boolean isCustomReminderDateSetAndEnabled() {
        return customReminderDateSetAndEnabled;
    }

    public boolean isServiceFromDefaultServiceList() {
        return serviceFromDefaultServiceList;
    }

    public long getNextPaymentDate() {
        return nextPaymentDate;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public long getDateModified() {
        return dateModified;
    }
}
