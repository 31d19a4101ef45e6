/*
 * Stores subscriptions and their notification reminders in a local SQLite database. The
 * constructor opens one writable handle, and every method uses it. Each subscription is saved as a
 * few queryable columns plus a full Gson JSON copy. The list methods rebuild objects only from
 * that JSON column. Notification rows are written with fixed starting flags and removed by their
 * notification id.
 */
package com.i.am.karnevale.subify.subscription.manager.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.i.am.karnevale.subify.subscription.manager.models.Subscriptions;

import java.util.ArrayList;
import java.util.List;

public class MyDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Opened in the constructor, so creating this helper opens the database file and creates the
     * schema if needed.
     */
    private final SQLiteDatabase myDatabase;
    private static final String DATABASE_NAME = "SUBSCRIPTION_MANAGER_DATABASE_X";
    private static final String TABLE_MY_SUBSCRIPTIONS = "MY_SUBSCRIPTIONS";
    /**
     * Pretty printing puts line breaks and indentation into the stored JSON. The same instance
     * both writes and reads the SUBSCRIPTION_JSON column.
     */
    Gson gson = new GsonBuilder().setPrettyPrinting().create();

    public static final String Notification_ID_Col = "Notification_ID";
    public static final String Notification_Status_Col = "Notification_Status";

    public MyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        // On the first run, getWritableDatabase calls onCreate, so both tables exist before any
        // other method touches the handle.
        myDatabase = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order is significant: _id is 0, SUBSCRIPTION_ID 1, SUBSCRIPTION_TITLE 2,
        // SUBSCRIPTION_DESCRIPTION 3 and SUBSCRIPTION_JSON 4. The read methods fetch index 4 from
        // SELECT *, so inserting a column before it would shift that index.
        String create_table_my_subscriptions = "CREATE TABLE " + TABLE_MY_SUBSCRIPTIONS + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "SUBSCRIPTION_ID TEXT, " +
                "SUBSCRIPTION_TITLE TEXT, " +
                "SUBSCRIPTION_DESCRIPTION TEXT, " +
                "SUBSCRIPTION_JSON TEXT, " +
                "SERVICE_ID      TEXT, " +
                "SERVICE_JSON    TEXT, " +
                "IS_SERVICE_FROM_DEFAULT_SERVICES_LIST    TEXT, " +
                "DATE_CREATED    TEXT);";

        db.execSQL(create_table_my_subscriptions);

        // The table name is a literal here and is repeated as a literal in the insert and delete
        // methods below.
        String create_table_all_my_notifications = "CREATE TABLE My_Notifications (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "NOTIFICATION_ID            INTEGER, " +
                "NOTIFICATION_REQUEST_CODE  INTEGER, " +
                "NOTIFICATION_TIME     TEXT, " +
                "NOTIFICATION_STATUS   INTEGER, " +
                "NOTIFICATION_READY    INTEGER," +
                "NOTIFICATION_ARCHIVED INTEGER," +
                "NOTIFICATION_SUBSCRIPTION_ID   TEXT, " +
                "NOTIFICATION_JSON    TEXT, " +
                "SUBSCRIPTION_JSON    TEXT, " +
                "NOTIFICATION_TITLE   TEXT, " +
                "NOTIFICATION_MESSAGE TEXT," +
                "NOTIFICATION_CREATION_TIME TEXT);";

        db.execSQL(create_table_all_my_notifications);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertNewSubscription(Subscriptions subscriptions) {

        String jsonString = gson.toJson(subscriptions);
        // The flag goes into a TEXT column, so true is stored as the string "1" and false as "0".
        String isServiceFromDefaultServicesListNumber = subscriptions.isServiceFromDefaultServiceList() ? "1" : "0";

        ContentValues values = new ContentValues();

        values.put("SUBSCRIPTION_ID", subscriptions.getSubscriptionID());
        values.put("SUBSCRIPTION_TITLE", subscriptions.getSubscriptionName());
        values.put("SUBSCRIPTION_DESCRIPTION", subscriptions.getSubscriptionDescription());
        values.put("SUBSCRIPTION_JSON", jsonString);
        values.put("IS_SERVICE_FROM_DEFAULT_SERVICES_LIST", isServiceFromDefaultServicesListNumber);
        values.put("SERVICE_ID", subscriptions.getServiceID());
        values.put("SERVICE_JSON", subscriptions.getServiceJSON());
        values.put("DATE_CREATED",subscriptions.getDateCreated());

        // insertOrThrow throws an SQLException on failure instead of returning -1. SUBSCRIPTION_ID
        // has no unique constraint, so inserting the same id twice creates two rows.
        myDatabase.insertOrThrow(TABLE_MY_SUBSCRIPTIONS, null, values);
    }

    public List<Subscriptions> getListOfAllSubscriptions(){

        List<Subscriptions> subscriptionsList = new ArrayList<>();

        // SQLite's default BINARY collation sorts case-sensitively, so a title "Zoom" comes before
        // "apple".
        Cursor cursor = myDatabase.rawQuery("SELECT * FROM " + TABLE_MY_SUBSCRIPTIONS + " ORDER BY SUBSCRIPTION_TITLE ASC", null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Only the JSON at index 4 is deserialized. Changes made to the title or
                // description columns alone would not show in the returned objects.
                subscriptionsList.add(gson.fromJson(cursor.getString(4), Subscriptions.class));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return subscriptionsList;
    }

    public List<Subscriptions> getGroupedListOfAllSubscriptions(){
        List<Subscriptions> subscriptionsList = new ArrayList<>();

        // GROUP BY SERVICE_ID returns one row per service. With two subscriptions on service "s1",
        // only one of them is returned, and SQLite chooses which row supplies the JSON.
        Cursor cursor = myDatabase.rawQuery("SELECT * FROM " + TABLE_MY_SUBSCRIPTIONS + " GROUP BY SERVICE_ID ORDER BY SUBSCRIPTION_TITLE ASC", null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                subscriptionsList.add(gson.fromJson(cursor.getString(4), Subscriptions.class));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return subscriptionsList;
    }

    public void deleteSubscription(String subscriptionID){

        // For a null argument, String.valueOf returns "null", so the delete would match rows whose
        // id is the text "null".
        myDatabase.execSQL("DELETE FROM  " + TABLE_MY_SUBSCRIPTIONS + " WHERE SUBSCRIPTION_ID= ?", new Object[]{String.valueOf(subscriptionID)});
    }

    public void deleteALLSubscriptionsWithSelectedServiceID(String serviceID){
        myDatabase.execSQL("DELETE FROM  " + TABLE_MY_SUBSCRIPTIONS + " WHERE SERVICE_ID= ?", new Object[]{String.valueOf(serviceID)});
    }

    public void updateSubscription(Subscriptions subscriptions,String subscriptionID){

        ContentValues values = new ContentValues();
        values.put("SUBSCRIPTION_TITLE", subscriptions.getSubscriptionName());
        values.put("SUBSCRIPTION_DESCRIPTION", subscriptions.getSubscriptionDescription());
        String jsonString = gson.toJson(subscriptions);
        values.put("SUBSCRIPTION_JSON", jsonString);

        // Only the title, description and JSON are rewritten. The service columns and DATE_CREATED
        // keep their inserted values. The row is located by the subscriptionID argument, not by
        // the id inside the object.
        myDatabase.update(TABLE_MY_SUBSCRIPTIONS,values,"SUBSCRIPTION_ID= ?",new String[]{subscriptionID});
    }

    public int getNumberOfOccurrences(String serviceID){

        String query = "SELECT * From " + TABLE_MY_SUBSCRIPTIONS + " Where SERVICE_ID= ?";
        int occurrenceCounter =0;
        Cursor cursor= myDatabase.rawQuery(query, new String[]{String.valueOf(serviceID)});

        if(cursor!= null){
            // getCount gives the number of rows for that service, or 0 if none exist. Callers can
            // use it to see whether a service has any subscriptions left.
            occurrenceCounter = cursor.getCount();
        }
        if(cursor!= null){
            cursor.close();
        }

        return occurrenceCounter;
    }

    ////////////////////////////////////Notifications////////////////////////////////////////////////

    public void createNewExpiringOrRenewSubscriptionReminder(long NOTIFICATION_ID
            ,int NOTIFICATION_REQUEST_CODE
            ,String NOTIFICATION_TITLE
            ,String NOTIFICATION_MESSAGE
            ,int NOTIFICATION_STATUS
            ,String NOTIFICATION_SUBSCRIPTION_ID
            ,long NOTIFICATION_TIME
            ,String SUBSCRIPTION_JSON ) {
        ContentValues values = new ContentValues();

        values.put("NOTIFICATION_ID", NOTIFICATION_ID);
        values.put("NOTIFICATION_REQUEST_CODE", NOTIFICATION_REQUEST_CODE);
        values.put("NOTIFICATION_TIME", NOTIFICATION_TIME);
        values.put("NOTIFICATION_STATUS", NOTIFICATION_STATUS);
        values.put("NOTIFICATION_TITLE", NOTIFICATION_TITLE);
        values.put("NOTIFICATION_SUBSCRIPTION_ID", NOTIFICATION_SUBSCRIPTION_ID);
        values.put("NOTIFICATION_MESSAGE", NOTIFICATION_MESSAGE);
        values.put("NOTIFICATION_JSON", "");
        values.put("SUBSCRIPTION_JSON", SUBSCRIPTION_JSON);
        // New reminders always start with the archived and ready flags set to 0 and an empty
        // NOTIFICATION_JSON.
        values.put("NOTIFICATION_ARCHIVED", 0);
        values.put("NOTIFICATION_READY",0);
        // Both this millisecond timestamp and NOTIFICATION_TIME are long values placed into TEXT
        // columns, so SQLite stores them as their decimal text.
        values.put("NOTIFICATION_CREATION_TIME",System.currentTimeMillis());

        myDatabase.insertOrThrow("My_Notifications", null, values);
    }


    public void deleteNotificationAlarm(long notificationID){

        // The id is quoted as text, but SQLite converts it to a number for the INTEGER column, and
        // column names are case-insensitive. Every reminder row sharing that notification id is
        // deleted.
        myDatabase.execSQL("DELETE FROM  My_Notifications WHERE Notification_ID= '" + notificationID + "' ");
    }
}
