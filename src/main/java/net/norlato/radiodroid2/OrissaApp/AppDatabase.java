/*
 * Keeps kirtan recordings and notification records in two SQLite tables through SQLiteOpenHelper.
 * The CREATE statements are built from the column-name fields when the object is constructed, run
 * in onCreate, and run again on every open. Each insert opens a writable connection, adds one row
 * and closes it. The readers query either by ragi-name substring or by date substring and turn the
 * cursor rows into KirtanObject or NotificationObject lists. Recordings are keyed by audio link,
 * so a given link can be stored only once.
 */
package net.norlato.radiodroid2.OrissaApp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class AppDatabase extends SQLiteOpenHelper {
    private static final String TAG = "AppDatabase";
    private SQLiteDatabase dba;

    String date = "date";
    String audioLink = "audioLink";
    String uid = "uid";
    String ragiName = "ragiName";
    String ragiImage = "ragiImage";





    Context context;


    /**
     * Uses database file "DB2" at schema version 1; only the four-argument constructor also stores
     * the context.
     */
    public AppDatabase(Context context) {
        super(context, "DB2", null, 1);
    }



    /**
     * KirtanActivity uses this form with its own file name and AppConstants.DB_VERSION.
     */
    public AppDatabase(Context context, String name,
                          SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Calls onCreate on every open, not just the first. Because both statements use IF NOT EXISTS,
     * rerunning them leaves existing tables and rows untouched.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        this.dba = db;
        super.onOpen(db);
        onCreate(dba);

    }

    String TABLE_AUDIO_ARTISTS = "table_audio_artists";
    String TABLE_KIRTAN_RECORDING = "TABLE_AUDIO_AKJ";
    /**
     * Instance initializers run in textual order, so the column-name fields above must be declared
     * before this string is built from them. Column order here (uid, ragiName, ragiImage, date,
     * audioLink) is what the positional getString(0..4) reads in getKirtanRecordings rely on.
     * SQLite accepts any type name, and "placeDate" gives the date column NUMERIC affinity.
     */
    String CREATE_TABLE_AKJ = "CREATE TABLE IF NOT EXISTS " + TABLE_KIRTAN_RECORDING + "("
            + uid + " text,"
            + ragiName + " text,"
            + ragiImage + " text,"
            + date + " placeDate,"
            + audioLink + " text primary key);";
    //new Notification

    String TABLE_NOTIFICATIONS = "TABLE_AUDIO_NOTIFICATIONS";
    String function = "function";
    String json = "json";
    /**
     * Has no key or constraint, so the same function and json pair can be stored any number of
     * times.
     */
    String CREATE_TABLE_NOTIFICATIONS = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTIFICATIONS + "("
            + function + " text,"
            + json + " text);";


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_AKJ);
        db.execSQL(CREATE_TABLE_NOTIFICATIONS);

        Log.e(TAG, "onCreate: table created");
    }


    /**
     * Drops only the artists table and then reruns onCreate; the recording and notification tables
     * are created with IF NOT EXISTS, so their rows survive an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_AUDIO_ARTISTS);

        // Create tables again
        onCreate(sqLiteDatabase);

    }


    /**
     * Opens and closes a writable connection, which creates or upgrades the schema if needed; it
     * removes no rows.
     */
    public void clearPreviousDraggedList() {
        getWritableDatabase().close();
        Log.e(TAG, "clearPreviousDraggedList: running clear now:" );
    }


    /**
     * Calls trim() on the uid, so the uid must be non-null, while the other fields are stored as
     * given.
     */
    public void insertKirtanRecords(KirtanObject kirtanObject) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(uid, kirtanObject.getUid().trim());
        values.put(ragiName, kirtanObject.getRagiName());
        values.put(ragiImage, kirtanObject.getRagiImage());
        values.put(date, kirtanObject.getDate());
        values.put(audioLink, kirtanObject.getAudioLink());
        // audioLink is the primary key, so a second row with the same link fails the constraint;
        // SQLiteDatabase.insert reports that by returning -1 rather than throwing.
        db.insert(TABLE_KIRTAN_RECORDING, null, values);
        db.close();// Closing database connection
        Log.e(TAG, "inserted : " + kirtanObject.getRagiName());
    }

    /**
     * Both arguments are trimmed before storage and so must be non-null.
     */
    public void insertNotification(String function, String json) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(this.function, function.trim());
        values.put(this.json, json.trim());
        db.insert(TABLE_NOTIFICATIONS, null, values);
        db.close();// Closing database connection
        Log.e(TAG, "inserted : " + function + " and "+ json);
    }


    /**
     * Empties the recordings table but keeps the table itself; notifications are not touched.
     */
    public void deleteTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ TABLE_KIRTAN_RECORDING);
        db.close();// Closing database connection

        Log.e(TAG, "clearPreviousDraggedList: running clear now:" );
    }


    /**
     * Matches rows whose ragi name contains the argument anywhere, so "Singh" matches "Bhai X
     * Singh Ji". SQLite LIKE ignores ASCII case, and '%' or '_' inside the argument act as
     * wildcards. A null argument is concatenated as the text "null".
     */
    public ArrayList<KirtanObject> fetchData(String ragiNamePart){
        ArrayList<KirtanObject> mArrayList = new ArrayList<>();
        Log.e(TAG, "fetchData: string getting:"+ragiNamePart );

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(true, TABLE_KIRTAN_RECORDING, new String[]{
                        uid,
                        ragiName,
                        ragiImage,
                        audioLink,
                },ragiName+ " LIKE ?",
                new String[] { "%" + ragiNamePart + "%" }, null, null, null, null);

        while (cursor.moveToNext()) {
            String ragi = cursor.getString(cursor.getColumnIndex(ragiName));
            String image = cursor.getString(cursor.getColumnIndex(ragiImage));
            String audio= cursor.getString(cursor.getColumnIndex(this.audioLink));

            Log.e(TAG, "fetchData: fetching:"+ragi );


            // Only name, image and audio link are filled from the row; uid is set to "0" and the
            // remaining fields to empty strings.
            mArrayList.add(new KirtanObject("0", ragi, image, "", audio, "", ""));
        }
        cursor.close();
        return mArrayList;

    }


    /**
     * Reads every recording and filters in Java. A null datePart returns all rows; otherwise a row
     * is kept only when its stored date text contains datePart, so "03-2022" keeps every row whose
     * date string includes that text.
     */
    public ArrayList<KirtanObject> getKirtanRecordings(String datePart) {
        ArrayList<KirtanObject> forThisDateKirtans = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_KIRTAN_RECORDING;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                KirtanObject kirtanObject = new KirtanObject();
                // Reads by position, which assumes the column order of CREATE_TABLE_AKJ: 0 uid, 1
                // ragiName, 2 ragiImage, 3 date, 4 audioLink.
                kirtanObject.setUid(cursor.getString(0));
                kirtanObject.setRagiName(cursor.getString(1));
                kirtanObject.setRagiImage(cursor.getString(2));
                kirtanObject.setDate(cursor.getString(3));
                kirtanObject.setAudioLink(cursor.getString(4));
                // Called after all five setters so the combined name is built from the filled
                // fields.
                kirtanObject.setCompleteName();
                if (datePart != null) {
                    if (cursor.getString(3).contains(datePart))
                        forThisDateKirtans.add(kirtanObject);
                } else {
                    forThisDateKirtans.add(kirtanObject);
                }


            } while (cursor.moveToNext());
        }

        cursor.close();

        return forThisDateKirtans;
    }

    /**
     * Returns every notification row in table order, with column 0 as the function and column 1 as
     * the json text.
     */
    public ArrayList<NotificationObject> getAllNotifications() {
        ArrayList<NotificationObject> notifications = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                NotificationObject notificationObject = new NotificationObject();
                notificationObject.setFunction(cursor.getString(0));
                notificationObject.setJson(cursor.getString(1));

                notifications.add(notificationObject);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return notifications;
    }
}
