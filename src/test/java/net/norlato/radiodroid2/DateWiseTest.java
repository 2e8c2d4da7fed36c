/*
 * Tests the date-wise screens under Robolectric. YearShowActivity reads entries from the JSON file
 * named by the firebase.database.file property, inserts them into AppDatabase in the background,
 * and keeps the last key it copied in default preferences under FIREBASE_DATABASE_KEY.
 * MonthShowActivity and KirtanActivity only read that database, and both send the user back to the
 * years when no key is stored. The static helpers store rows, lay out a RecyclerView and read its
 * rows' text, or read the playlist handed to the player. Tests change the property between fetches
 * to simulate new remote data.
 */
package net.norlato.radiodroid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.norlato.radiodroid2.OrissaApp.AppDatabase;
import net.norlato.radiodroid2.OrissaApp.KirtanActivity;
import net.norlato.radiodroid2.OrissaApp.KirtanObject;
import net.norlato.radiodroid2.OrissaApp.MonthShowActivity;
import net.norlato.radiodroid2.OrissaApp.YearShowActivity;
import net.norlato.radiodroid2.livekirtan.Samples;
import net.norlato.radiodroid2.livekirtan.audio.AudioPlayerActivity;
import net.norlato.radiodroid2.offlinePlay.Activity.SplashScreen;
import net.norlato.radiodroid2.trydownloading.DownloadTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Date Wise Hazris, from the years to one date's recordings. */
@RunWith(RobolectricTestRunner.class)
public class DateWiseTest {
    /**
     * Holds each test's JSON data file; JUnit deletes the folder after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Default data for tests that never call entries; entries repoints this property at a file
        // it writes.
        System.setProperty("firebase.database.file", "src/test/resources/database.json");
    }

    /**
     * Each call opens a fresh AppDatabase on the same file name and version 2, so rows written
     * through one instance are read by the next one and by the screens.
     */
    static AppDatabase db() {
        return new AppDatabase(RuntimeEnvironment.getApplication(), "ApplicationNew1.db", null, 2);
    }

    static void store(String uid, String ragi, String date, String link) {
        // The ragi name is built into the image URL and the last two fields are empty. The uid
        // carries date and time, as in 12-07-2021__04:30-am, and KirtanActivity's order follows
        // it.
        db().insertKirtanRecords(new KirtanObject(uid, ragi, "http://127.0.0.1/" + ragi + ".png", date, link, "", ""));
    }

    /** Lays the list out and returns its rows. */
    static List<View> rows(Activity activity) {
        // Idles first so an adapter attached by posted work is in place before layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A RecyclerView creates child views only after measure and layout; a tall 4000 px frame
        // lets the short lists used here lay out all their rows, so the children are the whole
        // list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Collects the text of one view id from each laid-out row, in screen order.
     */
    static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The media URLs of the playlist handed to the audio player. */
    static List<String> playlistUrls() {
        List<String> urls = new ArrayList<>();
        // Reads the app-wide playlist, so it reflects whichever screen last handed a list to the
        // player.
        for (Samples.Sample sample : RadioDroidApp.getPlaylistManager().getSamples()) {
            urls.add(sample.getMediaUrl());
        }
        return urls;
    }

    /** Waits for YearShowActivity's background inserts to attach the year list. */
    static YearShowActivity startYears() throws InterruptedException {
        YearShowActivity years = Robolectric.buildActivity(YearShowActivity.class).setup().get();
        RecyclerView list = years.findViewById(R.id.recyclerView);
        // Polls up to 200 times at 50 ms, about ten seconds, because the inserts run off the main
        // thread; idling after each sleep lets the posted adapter attach.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return years;
    }

    private void entries(String json) throws Exception {
        File file = new File(tmp.getRoot(), "db.json");
        // Nests the comma-joined entries under kirtanRecordings and entries, the shape the fetch
        // reads.
        Files.write(file.toPath(), ("{\"kirtanRecordings\":{\"entries\":{" + json + "}}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getPath());
    }

    private static String entry(String key, String uid, String date) {
        // The ragi name is R plus the key and the link ends in the key plus .mp3, so links can
        // tell entries apart.
        return "\"" + key + "\":{\"uid\":\"" + uid + "\",\"ragiName\":\"R " + key + "\",\"ragiImage\":\"i\","
                + "\"date\":\"" + date + "\",\"audioLink\":\"http://127.0.0.1/" + key + ".mp3\"}";
    }

    private static List<String> links(List<KirtanObject> rows) {
        List<String> links = new ArrayList<>();
        for (KirtanObject row : rows) {
            links.add(row.getAudioLink());
        }
        return links;
    }

    // Entries copied from the last key seen, fixed years listed, sync fetches again; a screen
    // closed before its data arrives takes none.
    @Test
    public void yearsCopyEntriesFromLastKeyAndSyncFetchesAgain() throws Exception {
        // k3 has no uid, image or other fields; the expected rows below show it is skipped while
        // k2 and k4 are copied.
        entries(entry("k2", "01-02-2021__06:00-am", "01-02-2021") + ","
                + "\"k3\":{\"ragiName\":\"no uid\",\"date\":\"02-02-2021\",\"audioLink\":\"http://127.0.0.1/k3.mp3\"},"
                + entry("k4", "03-02-2021__06:00-am", "03-02-2021"));
        // A screen destroyed right after create must neither copy entries nor store a key, which
        // the next assertion checks before the real start.
        Robolectric.buildActivity(YearShowActivity.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("FIREBASE_DATABASE_KEY"));
        YearShowActivity years = startYears();

        // The list holds 2021 from the data and also the current year, so the expected value is
        // built when the test runs.
        String now = "" + Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(Arrays.asList("2021", now), texts(years, R.id.titlee));
        assertEquals(Arrays.asList("http://127.0.0.1/k2.mp3", "http://127.0.0.1/k4.mp3"),
                links(db().getKirtanRecordings(null)));
        // The newest key copied, k4, is saved so the next fetch continues after it.
        assertEquals("k4", prefs.getString("FIREBASE_DATABASE_KEY", null));

        // k1 lies before the last key seen, k5 after it: the refetch copies only k5.
        entries(entry("k1", "01-01-2021__06:00-am", "01-01-2021") + ","
                + entry("k4", "03-02-2021__06:00-am", "03-02-2021") + ","
                + entry("k5", "04-02-2021__06:00-am", "04-02-2021"));
        // Sync restarts the screen from a new intent and finishes the old instance; the new one is
        // built from that intent so it fetches again.
        shadowOf(years).clickMenuItem(R.id.sync);
        Intent again = shadowOf(years).getNextStartedActivity();
        assertEquals(YearShowActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(years.isFinishing());
        Robolectric.buildActivity(YearShowActivity.class, again).setup();
        // Waits until the third row lands, for up to about ten seconds.
        for (int i = 0; i < 200 && db().getKirtanRecordings(null).size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("http://127.0.0.1/k2.mp3", "http://127.0.0.1/k4.mp3", "http://127.0.0.1/k5.mp3"),
                links(db().getKirtanRecordings(null)));
        assertEquals("k5", prefs.getString("FIREBASE_DATABASE_KEY", null));
    }

    // Data that changes while the inserts still wait keeps every entry, and each year is
    // listed once.
    @Test
    public void yearsFetchedAgainKeepEveryEntryAndListEachYearOnce() throws Exception {
        // A paused executor queues the AsyncTask inserts, so the test can change the data and
        // fetch a second time before any insert runs.
        PausedExecutorService inserts = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(inserts);
        entries(entry("k1", "01-02-2021__06:00-am", "01-02-2021") + "," + entry("k2", "02-02-2021__06:00-am", "02-02-2021"));
        YearShowActivity years = Robolectric.buildActivity(YearShowActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        entries(entry("k2", "02-02-2021__06:00-am", "02-02-2021") + "," + entry("k3", "03-02-2021__06:00-am", "03-02-2021"));
        // Fetches the second data set while the first set's inserts still wait; k2 is in both
        // sets.
        years.printData();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs both queued batches together; the expected rows show k2 stored once, and the year
        // list shows no repeated year.
        inserts.runAll();

        assertEquals(Arrays.asList("http://127.0.0.1/k1.mp3", "http://127.0.0.1/k2.mp3", "http://127.0.0.1/k3.mp3"),
                links(db().getKirtanRecordings(null)));
        assertEquals(Arrays.asList("2021", "" + Calendar.getInstance().get(Calendar.YEAR)), texts(years, R.id.titlee));
    }

    // A denial toasts and offers settings; a later grant opens the tapped year.
    @Test
    public void yearTapAsksForStorageThenOpensTheTappedYear() throws Exception {
        YearShowActivity years = startYears();
        // Row 1 is the current year; the tap asks for storage before opening anything.
        rows(years).get(1).findViewById(R.id.layout).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(years).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity, so it is taken off
        // here and the next read returns the settings intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(years).getNextStartedActivity().getAction());
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // The result is delivered by hand with the request code the screen uses. A denial shows a
        // toast and a dialog whose positive button opens this app's details page in settings.
        years.onRequestPermissionsResult(1011, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("You need to grant the requested permission to access this feature.", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(years).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // A grant for the same code opens MonthShowActivity for the tapped row's year.
        years.onRequestPermissionsResult(1011, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent month = shadowOf(years).getNextStartedActivity();
        assertEquals(MonthShowActivity.class.getName(), month.getComponent().getClassName());
        assertEquals("" + Calendar.getInstance().get(Calendar.YEAR), month.getStringExtra("year"));
    }

    // Error path: no network toasts and fetches nothing.
    @Test
    public void yearsWithoutNetworkToastAndCopyNothing() {
        // With no active network the screen stops before fetching, so there is no adapter, no
        // copied rows and no stored key.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        YearShowActivity years = Robolectric.buildActivity(YearShowActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please connect to the internet.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((RecyclerView) years.findViewById(R.id.recyclerView)).getAdapter());
        assertTrue(db().getKirtanRecordings(null).isEmpty());
        assertFalse(prefs.contains("FIREBASE_DATABASE_KEY"));
    }

    // MonthShowActivity.sortData: distinct dates of the year, newest first; a date opens KirtanActivity.
    @Test
    public void monthListsDistinctDatesOfTheYearNewestFirst() {
        // Any stored key lets the month screen load; without one it goes back to the years, as a
        // later test shows.
        prefs.edit().putString("FIREBASE_DATABASE_KEY", "k").commit();
        // Two rows share 12-07-2021, and the 2026 and 2020 rows belong to other years, so three
        // distinct 2021 dates remain.
        store("12-07-2021__04:30-am", "A", "12-07-2021", "l1");
        store("03-11-2021__06:00-am", "B", "03-11-2021", "l2");
        store("14-12-2026__05:00-am", "A", "14-12-2026", "l3");
        store("12-07-2021__07:15-am", "B", "12-07-2021", "l4");
        store("05-01-2021__07:15-am", "B", "05-01-2021", "l5");
        store("30-12-2020__07:15-am", "B", "30-12-2020", "l6");
        MonthShowActivity months = Robolectric.buildActivity(MonthShowActivity.class,
                new Intent(app, MonthShowActivity.class).putExtra("year", "2021")).setup().get();

        // Newest first: 03-11 before 12-07 before 05-01, and the repeated 12-07 is listed once.
        assertEquals(Arrays.asList("03-11-2021", "12-07-2021", "05-01-2021"), texts(months, R.id.titlee));
        // Row 1 holds 12-07-2021, and that date is passed on in the date extra.
        rows(months).get(1).findViewById(R.id.layout).performClick();
        Intent kirtans = shadowOf(months).getNextStartedActivity();
        assertEquals(KirtanActivity.class.getName(), kirtans.getComponent().getClassName());
        assertEquals("12-07-2021", kirtans.getStringExtra("date"));
    }

    // Error path: without a stored last key both screens hand over to the years.
    @Test
    public void withoutLastKeyDateScreensGoToYears() {
        // Both screens get year and date extras but no stored key, so each must start
        // YearShowActivity and finish itself.
        for (Class<? extends Activity> screen : Arrays.asList(MonthShowActivity.class, KirtanActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen,
                    new Intent(app, screen).putExtra("year", "2021").putExtra("date", "12-07-2021")).setup().get();
            assertEquals(YearShowActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    // KirtanActivity.sortData and returnMeDate (the recording's own month).
    @Test
    public void kirtansSortedByTimePlayAndDownloadWithTheRecordingsMonth() throws Exception {
        // The file name contains the recording's month name. In July a March date is used, so a
        // name built from the current month cannot match by chance.
        boolean july = Calendar.getInstance().get(Calendar.MONTH) == Calendar.JULY;
        String date = july ? "12-03-2021" : "12-07-2021";
        String month = july ? "March" : "July";
        // Storing l3 as true marks that link as downloaded, which is why the third row shows Play
        // Offline.
        prefs.edit().putString("FIREBASE_DATABASE_KEY", "k").putBoolean("l3", true).commit();
        // The rows go in out of time order, and the 13-07-2021 row has another date, so it must
        // not be listed.
        store(date + "__07:15-am", "Ragi B", date, "l2");
        store(date + "__04:30-am", "Ragi A", date, "l1");
        store(date + "__10:05-am", "Ragi C", date, "l3");
        store("13-07-2021__01:00-am", "Ragi D", "13-07-2021", "l4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        KirtanActivity kirtans = Robolectric.buildActivity(KirtanActivity.class,
                new Intent(app, KirtanActivity.class).putExtra("date", date)).setup().get();

        // Rows are ordered by the time in the uid: 04:30, 07:15, 10:05.
        assertEquals(Arrays.asList(date + "__04:30-am", date + "__07:15-am", date + "__10:05-am"),
                texts(kirtans, R.id.date));
        assertEquals(Arrays.asList("Download", "Download", "Play Offline"), texts(kirtans, R.id.download));
        // A holder recycled between a downloaded row and another row shows each row's own state.
        RecyclerView list = kirtans.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound to row 0, then to the downloaded row 2, then to row 1. This checks
        // that each bind sets its own state instead of keeping row 2's views.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 2);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.completeName).getVisibility());
        adapter.bindViewHolder(holder, 1);
        assertEquals("Download", ((TextView) holder.itemView.findViewById(R.id.download)).getText().toString());

        // Tapping row 1 hands the whole day's list, in displayed order, to the player with index
        // 1.
        rows(kirtans).get(1).findViewById(R.id.playMp3).performClick();
        Intent play = shadowOf(kirtans).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("EXTRA_INDEX", -1));
        assertEquals(Arrays.asList("l1", "l2", "l3"), playlistUrls());

        rows(kirtans).get(0).findViewById(R.id.download).performClick();
        Intent download = shadowOf(kirtans).getNextStartedActivity();
        assertEquals(DownloadTest.class.getName(), download.getComponent().getClassName());
        assertEquals("l1", download.getStringExtra("URL_TO_DOWNLOAD"));
        // Built from the time with the colon as underscore, the ragi name, the day, the month
        // name, two spaces, the year and .mp3.
        String name = "04_30-amRagi A12 " + month + "  2021.mp3";
        assertEquals(name, download.getStringExtra("NAME_FILE"));

        // With that file already in Downloads/KirtanRecordings, a second tap opens the offline
        // list, SplashScreen, instead of downloading again.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "KirtanRecordings");
        folder.mkdirs();
        new File(folder, name).createNewFile();
        rows(kirtans).get(0).findViewById(R.id.download).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(kirtans).getNextStartedActivity().getComponent().getClassName());
    }
}
