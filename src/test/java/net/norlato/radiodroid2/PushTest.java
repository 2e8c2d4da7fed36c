/*
 * Robolectric tests of MyFirebaseMessagingService. Each test builds an FCM data message and calls
 * onMessageReceived directly. It then checks what the push left behind: rows in AppDatabase,
 * notifications, a started MyJobService, event-card preferences, cleared data, or an automatic
 * live start. setUp starts a local HttpServer on a free port that returns the same PNG for every
 * path, so the notification and Splash card images load without outside network. tearDown stops
 * the server and resets the static AUTO_PLAY_RECORD flag. Notifications appear only after the
 * image loads, so awaitNotifications polls the shadow NotificationManager.
 */
package net.norlato.radiodroid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import net.norlato.radiodroid2.OrissaApp.AppConstants;
import net.norlato.radiodroid2.OrissaApp.AppDatabase;
import net.norlato.radiodroid2.OrissaApp.KirtanObject;
import net.norlato.radiodroid2.OrissaApp.RagiActivityNew;
import net.norlato.radiodroid2.OrissaApp.SecondGridSection;
import net.norlato.radiodroid2.OrissaApp.Splash;
import net.norlato.radiodroid2.OrissaApp.YearShowActivity;
import net.norlato.radiodroid2.OrissaApp.videoplay.VideoTypesA;
import net.norlato.radiodroid2.fcm.MyFirebaseMessagingService;
import net.norlato.radiodroid2.fcm.MyJobService;
import net.norlato.radiodroid2.shabads.Shabads;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;

/** Push messages and the event card a push leaves for the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private HttpServer server;
    private String imageUrl;
    private Application app;
    private SharedPreferences prefs;
    /**
     * Opened on the database file the service writes to, so the stored pushes can be read back.
     */
    private AppDatabase db;

    @Before
    public void setUp() throws Exception {
        System.setProperty("firebase.database.file", "src/test/resources/database.json");
        AppConstants.AUTO_PLAY_RECORD = false;
        final byte[] png = Base64.getDecoder().decode(  // a 1x1 PNG
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mP8/x8AAwMCAO+ip1sAAAAASUVORK5CYII=");
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets status 200 and the PNG, whatever its path. The exact length is sent
        // first, and closing the body ends the response.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        // The path is arbitrary, since the handler ignores it.
        imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/event.png";
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        db = new AppDatabase(app, "ApplicationNew1.db", null, 2);
    }

    @After
    public void tearDown() {
        AppConstants.AUTO_PLAY_RECORD = false;
        server.stop(0);
    }

    /** The data message FCM delivers: one "message" entry, a JSON array whose "json" is quoted. */
    private void push(String function, String fields) {
        // Quotes inside the fields are escaped so the array can sit inside a JSON string. For
        // example, fields "\"title\":\"T\"" with function General yield
        // [{"function":"General","json":"[{\"title\":\"T\"}]"}].
        String json = "[{" + fields.replace("\"", "\\\"") + "}]";
        String message = "[{\"function\":\"" + function + "\",\"json\":\"" + json + "\"}]";
        // The message carries a single data entry, "message", holding the outer array.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("x@fcm.googleapis.com").addData("message", message).build());
    }

    private String fields(String title, String text) {
        return "\"image\":\"" + imageUrl + "\",\"message\":\"" + text + "\",\"title\":\"" + title + "\"";
    }

    private List<Notification> awaitNotifications(int count) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 200 times, 50 ms apart, stopping early once count notifications exist. It
        // returns whatever is present, so callers assert the size themselves.
        for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(nm).getAllNotifications();
    }

    private Intent tapIntentOf(String title, List<Notification> all) {
        for (Notification n : all) {
            // String.valueOf turns a missing title into "null", which matches none of the titles
            // used here.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                // The saved intent is the one the notification's PendingIntent would launch when
                // tapped.
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification titled " + title);
    }

    @Test
    public void sectionPushesAreStoredNotifyWithTheirSectionAndScheduleTheJob() throws Exception {
        // Each push function name is paired with the activity its notification opens.
        Object[][] sections = {{"General", Splash.class}, {"Shabads", Shabads.class},
                {"DateWise", YearShowActivity.class}, {"RagiWise", RagiActivityNew.class},
                {"LiveKirtan", SecondGridSection.class}, {"Videos", VideoTypesA.class}};
        for (int i = 0; i < sections.length; i++) {
            push((String) sections[i][0], fields("Title " + i, "Text " + i));
            // Each push starts MyJobService. The test runs that service by hand and checks that it
            // stops itself.
            Intent job = shadowOf(app).getNextStartedService();
            assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
            MyJobService jobService = Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1).get();
            assertTrue(shadowOf(jobService).isStoppedBySelf());

            // Notifications accumulate across the loop, so after push i there are i+1.
            List<Notification> shown = awaitNotifications(i + 1);
            assertEquals(i + 1, shown.size());
            Intent tap = tapIntentOf("Title " + i, shown);
            assertEquals(((Class<?>) sections[i][1]).getName(), tap.getComponent().getClassName());
            // Only the LiveKirtan notification sets this extra to true.
            assertEquals(sections[i][0].equals("LiveKirtan"),
                    tap.getBooleanExtra("playLiveKirtanClickedFromNotficaction", false));
            // Pushes are stored in arrival order, so row i holds push i and its JSON text.
            assertEquals(sections[i][0], db.getAllNotifications().get(i).getFunction());
            assertTrue(db.getAllNotifications().get(i).getJson().contains("Text " + i));
        }
    }

    @Test
    public void eventPushShowsItsCardOnceOnTheNextStart() throws Exception {
        push("Event Notification", fields("Gurpurab", "Kirtan at six"));
        // The event push saves its image, title and text in default preferences, and its
        // notification opens Splash.
        assertEquals(imageUrl, prefs.getString("eventImage", null));
        assertEquals("Gurpurab", prefs.getString("eventTitle", null));
        assertEquals("Kirtan at six", prefs.getString("eventDesc", null));
        assertEquals(Splash.class.getName(),
                tapIntentOf("Gurpurab", awaitNotifications(1)).getComponent().getClassName());

        // The next Splash start builds the card from those preferences.
        Splash home = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View card = home.findViewById(R.id.eventLayout);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Gurpurab", ((TextView) home.findViewById(R.id.eventTitle)).getText().toString());
        assertEquals("Kirtan at six", ((TextView) home.findViewById(R.id.eventDesc)).getText().toString());
        // Tapping the image opens the image URL with ACTION_VIEW.
        home.findViewById(R.id.eventImage).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(imageUrl, view.getDataString());
        // Closing the card hides it, and the later start below keeps it hidden, so the card is
        // shown once.
        home.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, card.getVisibility());

        Splash again = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.eventLayout).getVisibility());
    }

    @Test
    public void clearAppDataEmptiesRecordingsAndForgetsLastKey() {
        // One recording and a LAST_KEY are stored first, so the clearing can be seen.
        db.insertKirtanRecords(new KirtanObject("12-07-2021__04:30-am", "Ragi Jatha A", "i",
                "12-07-2021", "http://127.0.0.1/a.mp3", "", ""));
        prefs.edit().putString(AppConstants.LAST_KEY, "-Lpv1D4atqIHTBtn6Bqk").commit();
        push("Clear App Data", fields("Refresh", "Refresh"));
        // The clearing is finished when onMessageReceived returns. The toast is posted, so the
        // looper is idled before it is read.
        assertEquals(0, db.getKirtanRecordings(null).size());
        assertFalse(prefs.contains(AppConstants.LAST_KEY));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Data Refreshed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startRecordingPushOpensLiveKirtanForAutoPlay() {
        push("Start Recording Kirtan", fields("Live", "Live"));
        // The flag is set synchronously, and ActivityMain is started from work posted to the main
        // looper.
        assertTrue(AppConstants.AUTO_PLAY_RECORD);
        shadowOf(Looper.getMainLooper()).idle();
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), live.getComponent().getClassName());
        assertEquals("Auto Record task executed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payloadWithoutTitleOrUnknownFunctionIsStoredButShowsNothing() throws Exception {
        // This payload has no title field.
        push("General", "\"image\":\"" + imageUrl + "\",\"message\":\"No title\"");
        push("Unknown", fields("Odd", "Odd"));
        push("Videos", fields("Last", "Last"));
        // All three pushes are stored, but only the one titled "Last" produces a notification.
        assertEquals(3, db.getAllNotifications().size());
        List<Notification> shown = awaitNotifications(1);
        assertEquals(1, shown.size());
        tapIntentOf("Last", shown);
    }
}
