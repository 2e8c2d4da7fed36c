/*
 * Receives Firebase Cloud Messaging pushes, turns the data map's string form into a JSON array,
 * stores each function/json pair in the local database, and then acts on the function name. Most
 * function names choose an activity and start a task that downloads the image in the background
 * and posts a notification that opens that activity. Two names do other work: one wipes the local
 * table and a stored key, and the other registers a receiver and broadcasts to it so it opens the
 * main screen. onMessageReceived sets up the preferences, editor and database that
 * sendNotification writes through, so it must run first. The parsed title, message, image and
 * intent are fields shared by the service instance, and each message overwrites them.
 */
package net.norlato.radiodroid2.fcm;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import net.norlato.radiodroid2.OrissaApp.AppConstants;
import net.norlato.radiodroid2.OrissaApp.AppDatabase;
import net.norlato.radiodroid2.OrissaApp.RagiActivityNew;
import net.norlato.radiodroid2.OrissaApp.SecondGridSection;
import net.norlato.radiodroid2.OrissaApp.Splash;
import net.norlato.radiodroid2.OrissaApp.YearShowActivity;
import net.norlato.radiodroid2.OrissaApp.videoplay.VideoTypesA;
import net.norlato.radiodroid2.R;
import net.norlato.radiodroid2.shabads.Shabads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    AppDatabase localDb;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Target activity chosen by the latest message; each task copies it when the task is created.
     */
    Intent intent = null;
    String function = "";
    /**
     * Filled from every message and shared by the whole service instance, so a second message
     * overwrites them.
     */
    String image, message, title, json = null;
    String remarksString = null;
    String description = null;
    String date = null;
    /**
     * Set by registerAutoRecordNotification; each "Start Recording Kirtan" message replaces it
     * with a newly registered receiver.
     */
    ResponseBroadcastReceiver responseReceiver;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            Log.e(TAG, "From: " + remoteMessage.getFrom());

            // These are set again on every message, before sendNotification uses editor and
            // localDb.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            editor = sharedPreferences.edit();
            localDb = new AppDatabase(getApplicationContext(), "ApplicationNew1.db", null, AppConstants.DB_VERSION);

            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                // Map.toString wraps the single entry as {message=VALUE}. The two replaces strip
                // that wrapper: a value of [{"function":"General","json":"[...]"}] comes out
                // exactly as that value again, with the map's closing brace dropped. This only
                // yields the bare array when message is the sole key in the data map.
                String key = remoteMessage.getData().toString();
                key = key.replace("{message=", "");
                key = key.replace("\"}]}", "\"}]");
                Log.e(TAG, "onMessageReceived: key is : " + key);
                // Parse failures are caught inside sendNotification, so scheduleJob still runs for
                // a malformed payload.
                sendNotification(key);
                scheduleJob();
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.e(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        } catch (Exception e) {
            // Catches everything so that one bad message is logged and does not take down the
            // service.
            e.printStackTrace();
            Log.e(TAG, "error: : " + e.toString());
        }
    }

    /**
     * Called when the FCM registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // The job sets only its service and tag, so the dispatcher later runs
        // MyJobService.onStartJob under that tag.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
        Log.e(TAG, "Short lived task is done.");
    }

    /**
     * Parses the received payload, stores it locally and shows a notification
     * or performs the requested action depending on its "function".
     */
    private void sendNotification(String payload) {
        try {
            // These rewrites turn the embedded json string into a real nested array. For example,
            // "json":"[{\"image\":\"u\",\"message\":\"m\",\"title\":\"t\"}]"}] first loses its
            // backslashes, then }]"}] becomes }]}] and :"[{ becomes :[{, which gives
            // "json":[{"image":"u","message":"m","title":"t"}]}].
            payload= payload.replace("\\\"", "\"");
            payload= payload.replace("}]\"}]", "}]}]");
            payload= payload.replace(":\"[{", ":[{");
            Log.e(TAG, "sendNotification: " + payload);
            JSONArray jsonArray = new JSONArray(payload);
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            function = jsonObject.getString("function");
            // Because json now holds a nested array, getString returns that array's JSON text,
            // which is parsed again below.
            json = jsonObject.getString("json");

            // Local database
            localDb.getWritableDatabase();
            // The row is stored before any field is checked or any action runs, so every message
            // that gets this far is recorded, whatever its function.
            localDb.insertNotification(function, json);
            localDb.close();

            JSONArray fieldsArray = new JSONArray(json);
            JSONObject fields = fieldsArray.getJSONObject(0);
            // All three keys are required. A missing one throws JSONException, which is caught at
            // the end; the row stays stored, but nothing is shown or done, even for the clearing
            // and recording functions.
            image = fields.getString("image");
            message = fields.getString("message");
            title = fields.getString("title");
            Log.e(TAG, "menuId: :\t" + image + "\t" + message + "\t" + title);


            // The switch compares exact, case-sensitive strings; an unknown function matches no
            // case and leaves only the stored row.
            switch (function) {
                case "General":

                    intent = new Intent(getApplicationContext(), Splash.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The task keeps the title, message and intent as they are here and fills in
                    // the notification after the download.
                    new task().execute(image);
                    break;
                case "Shabads":

                    intent = new Intent(getApplicationContext(), Shabads.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    new task().execute(image);
                    break;
                case "DateWise":

                    intent = new Intent(getApplicationContext(), YearShowActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    new task().execute(image);
                    break;
                case "RagiWise":

                    intent = new Intent(getApplicationContext(), RagiActivityNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    new task().execute(image);
                    break;

                case "LiveKirtan":

                    intent = new Intent(getApplicationContext(), SecondGridSection.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Only this route adds an extra, which tells SecondGridSection to start live
                    // playback when the notification is tapped.
                    intent.putExtra("playLiveKirtanClickedFromNotficaction", true);
                    new task().execute(image);
                    break;

                case "Videos":

                    intent = new Intent(getApplicationContext(), VideoTypesA.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    new task().execute(image);
                    break;

                case "Event Notification":
                    intent = new Intent(getApplicationContext(), Splash.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    editor.putString("eventImage", image);
                    editor.putString("eventTitle", title);
                    // apply writes all three puts made on the shared editor, keeping the last
                    // event's image, title and text in default preferences.
                    editor.putString("eventDesc", message).apply();


                    new task().execute(image);
                    break;

                case "Clear App Data":
                    Log.e(TAG, "sendNotification: last key nulled");
                    // A fresh local instance shadows the field, because the field's database was
                    // already closed after the insert.
                    AppDatabase localDb = new AppDatabase(getApplicationContext(), "ApplicationNew1.db", null, AppConstants.DB_VERSION);
                    localDb.getWritableDatabase();
                    localDb.deleteTable();
                    // Putting null removes the key; commit writes it synchronously, before the
                    // toast is queued.
                    editor.putString("FIREBASE_DATABASE_KEY", null).commit();
                    // Toasts must be shown from the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Data Refreshed.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    break;

                case "Start Recording Kirtan":
                    AppConstants.AUTO_PLAY_RECORD = true;
                    // The receiver is registered here, before the broadcast is posted to the main
                    // thread, so it is already in place when the broadcast arrives.
                    registerAutoRecordNotification();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {


                            Toast.makeText(getApplicationContext(), "Need to start activity", Toast.LENGTH_SHORT).show();

                            // The broadcast is limited to this package, to match the not-exported
                            // receiver. ResponseBroadcastReceiver acts only when resultCode is
                            // RESULT_OK, and then it shows toastMessage and opens ActivityMain.
                            Intent broadcastIntent = new Intent("AUTOrECORD");
                            broadcastIntent.setPackage(getPackageName());
                            broadcastIntent.putExtra("resultCode", Activity.RESULT_OK);
                            broadcastIntent.putExtra("toastMessage", "Auto Record task executed.");
                            sendBroadcast(broadcastIntent);

                            Log.e(TAG, "sendNotification: need to start activity called.");

                            AppConstants.AUTO_PLAY_RECORD = true;
                        }
                    });
                    break;


            }
        } catch (Exception e) {

            // JSON errors and any failure during a case end here, after the notification row may
            // already have been stored.
            Log.e(TAG, "menuId: exception due to : " + e.toString());

        }

    }

    private void registerAutoRecordNotification() {
        responseReceiver = new ResponseBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AUTOrECORD");
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app, such as the
        // package-bound one sent in sendNotification.
        ContextCompat.registerReceiver(this, responseReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Copies message, json and title from a flat object into the shared fields and unescapes
     * quotes in json. It returns null in every case, and a missing key only prints a stack trace.
     */
    public String parsingJson(JSONObject messageObject) {

        try {
            Log.e(TAG, "dateSheetcODE: " + messageObject.toString());
            message = messageObject.getString("message");
            json = messageObject.getString("json");

            json = json.replace("\\\"", "\"");
            title = messageObject.getString("title");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Posts a picture notification using the bitmap as both the large icon and the big picture. It
     * uses notification id 0, so each call replaces the previous one. FLAG_ONE_SHOT lets the
     * PendingIntent fire once, and Html.fromHtml renders the title bold and coloured.
     */
    private void sendNotification(String title, Bitmap image, String messageBody, Intent intent) {

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Log.e(TAG, "sendNotification: image: " + image);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setLargeIcon(image)
                        .setSmallIcon(R.drawable.sync)
                        .setContentText(messageBody)
                        .setContentTitle(Html.fromHtml("<b><font color='#226b80' >" + title))
                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * A blocking HTTP download, which is why the task calls it from its background thread. It
     * returns null on any exception, and decodeStream also returns null for data it cannot decode.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            Log.e(TAG, "getBitmapfromUrl: imageurl:" + imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getBitmapfromUrl: exeption:" + e.toString());
            return null;

        }
    }

    /**
     * Only reports whether WRITE_EXTERNAL_STORAGE is granted; it does not request the permission.
     */
    private boolean isStorageGranted(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {


            return true;
        } else {


            return false;
        }
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * One task per message: it downloads the image off the main thread, then builds and posts a
     * big-text notification that opens the intent captured at creation.
     */
    class task extends AsyncTask<String, Bitmap, Bitmap> {
        // Taken when the task is made, so a later message cannot change this notification.
        String title = MyFirebaseMessagingService.this.title;
        String message = MyFirebaseMessagingService.this.message;
        Intent intent = MyFirebaseMessagingService.this.intent;

        @Override
        protected Bitmap doInBackground(final String... params) {
            // params[0] is the message's image URL; a null result still reaches onPostExecute.
            return getBitmapfromUrl(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getApplicationContext())
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setSound(defaultSoundUri)
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentText(message);
            // With request code 0 and flags 0, the system hands back an existing PendingIntent for
            // any filterEquals-equal intent unchanged, including its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(), 0,
                    intent, 0
            );


            mBuilder.setContentIntent(pendingIntent);
            // Public visibility shows the full content on the lock screen.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            // Maximum priority governs heads-up display on versions before channels existed.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            // From Android O, a notification must name an existing channel. Creating a channel
            // whose id already exists leaves the importance already set for that channel
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager =
                        (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

// The id of the channel.
                String id = "Your_channel_id";

// The user-visible name of the channel.
                CharSequence name = "Channel human readable title";

                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel mChannel = new NotificationChannel(id, name, importance);

                mNotificationManager.createNotificationChannel(mChannel);
                mBuilder.setChannelId(id);
            }

            Notification notification = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // A random id keeps each notification separate, unlike the fixed id 0 used by the
                // other overload.
                mNotificationManager.notify(new Random().nextInt(), notification);
            }

        }
    }
}
