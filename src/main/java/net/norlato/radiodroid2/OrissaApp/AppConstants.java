/*
 * Holds app-wide static values (preference keys, a schema version, a storage folder name, a shared
 * list and a play flag) plus two instance helpers. One helper reports whether the active network
 * is Wi-Fi or mobile; the other shows a long toast centred on screen.
 */
package net.norlato.radiodroid2.OrissaApp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;

public class AppConstants {
    public static final String RAGI_DATA_GOT = "gotRagisShabads.";
    public static final String RADIOS_JSON ="radiosJson1";
    /**
     * Static, so one list is shared by every caller in the process; it stays null until something
     * assigns it.
     */
    public static ArrayList<RagiShabad> superList;
    public static boolean AUTO_PLAY_RECORD = false;
    public static final String LAST_KEY="FIREBASE_DATABASE_KEY";
    /**
     * KirtanActivity passes this to AppDatabase as the schema version, so raising it makes
     * SQLiteOpenHelper call onUpgrade on an existing database file.
     */
    public static final int DB_VERSION=2;
    public static final long TARGET_TIME=1651840306685L;
    public static final String TIMES_OPENED="howManyTimesStationsOpeend";
    public static final String LAST_UID="LAST_UID";
    public static final String CONTENT_SAVED="content-saved";
    public static final String FOLDER_STORAGE="/KirtanRecordings/";


    /**
     * Instance fields rather than locals, so each checkConnection call overwrites the previous
     * call's manager and network info.
     */
    ConnectivityManager connectivityManager;
    NetworkInfo info;

    /**
     * Returns true only when the active network is Wi-Fi or mobile, and false for any other type.
     * With no active network, getActiveNetworkInfo returns null, getType throws, and the catch
     * leaves the result false.
     */
    public boolean checkConnection(Context context) {
        boolean connected = false;
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            info = connectivityManager.getActiveNetworkInfo();
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                System.out.println(info.getTypeName());
                connected = true;
            }
            // Mobile returns at once, while Wi-Fi reaches the final return through the connected
            // flag.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                System.out.println(info.getTypeName());
                return true;
            }
        } catch (Exception e) {
            System.out.println("Exception at network connection....." + e);
        }
        return connected;
    }


    public void showToast(Context context, String text){
        Toast mToast =  Toast.makeText(context, text, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();

    }
}
