/*
 * Opens screens the app declares but never navigates to, under Robolectric, and checks what each
 * lists and starts. Recordings are placed with DateWiseTest's store helper before a screen is
 * built. The test then taps a row and reads back the started intent through the activity's shadow,
 * and the shared queue through RadioDroidApp's playlist manager. The year test also points the
 * firebase.database.file property at a JSON file it writes into a temporary folder.
 */
package net.norlato.radiodroid2;

import static net.norlato.radiodroid2.DateWiseTest.playlistUrls;
import static net.norlato.radiodroid2.DateWiseTest.rows;
import static net.norlato.radiodroid2.DateWiseTest.store;
import static net.norlato.radiodroid2.DateWiseTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import net.norlato.radiodroid2.OrissaApp.AppConstants;
import net.norlato.radiodroid2.OrissaApp.MonthActivity;
import net.norlato.radiodroid2.OrissaApp.MonthShowActivity;
import net.norlato.radiodroid2.OrissaApp.RagiActivity;
import net.norlato.radiodroid2.OrissaApp.RagiShabad;
import net.norlato.radiodroid2.OrissaApp.YearShowActivityTest;
import net.norlato.radiodroid2.livekirtan.Samples;
import net.norlato.radiodroid2.livekirtan.audio.AudioPlayerActivity;
import net.norlato.radiodroid2.shabads.ListShabads;
import net.norlato.radiodroid2.shabads.ListShabadsNewD;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The declared screens no code opens. */
@RunWith(RobolectricTestRunner.class)
public class UnopenedScreensTest {
    /**
     * Gives each test its own empty directory, which JUnit deletes afterwards; only the year test
     * writes into it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // RagiActivity: one tile per ragi in the local database; a tile plays every recording from its ragi's first one.
    @Test
    public void ragiTilesPlayThroughTheAudioPlayer() {
        // The arguments line up with the uid, ragiName, date and audioLink fields seen in the year
        // test's JSON.
        store("12-07-2021__04:30-am", "Bhai A", "12-07-2021", "l1");
        store("12-07-2021__07:15-am", "Bhai B", "12-07-2021", "l2");
        store("13-07-2021__04:30-am", "Bhai A", "13-07-2021", "l3");
        RagiActivity ragis = Robolectric.buildActivity(RagiActivity.class).setup().get();

        // Bhai A has two recordings but gets one tile, so tiles are one per distinct ragi name.
        assertEquals(Arrays.asList("Bhai A", "Bhai B"), texts(ragis, R.id.title));
        rows(ragis).get(1).findViewById(R.id.layout).performClick();
        Intent play = shadowOf(ragis).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The queue holds every recording, l1, l2, l3, not just the tapped ragi's. Index 1 is l2,
        // Bhai B's first recording.
        assertEquals(1, play.getIntExtra("EXTRA_INDEX", -1));
        assertEquals(Arrays.asList("l1", "l2", "l3"), playlistUrls());
    }

    // RagiActivity: a tile starts at its own ragi's first recording, with or without search text.
    @Test
    public void ragiTileStartsAtItsOwnRagisFirstRecording() {
        store("01-07-2021__04:30-am", "Harjot", "01-07-2021", "h1");
        store("02-07-2021__04:30-am", "Harjot", "02-07-2021", "h2");
        store("03-07-2021__04:30-am", "Gurmeet", "03-07-2021", "g1");
        store("04-07-2021__04:30-am", "Harjot", "04-07-2021", "h3");
        RagiActivity ragis = Robolectric.buildActivity(RagiActivity.class).setup().get();

        // The queue is h1, h2, g1, h3, so for Gurmeet's row the index must be 2, pointing at g1.
        // The index is looked up in the live queue rather than compared with a fixed number.
        rows(ragis).get(1).findViewById(R.id.layout).performClick();
        Intent play = shadowOf(ragis).getNextStartedActivity();
        List<Samples.Sample> queue = RadioDroidApp.getPlaylistManager().getSamples();
        assertEquals("g1", queue.get(play.getIntExtra("EXTRA_INDEX", -1)).getMediaUrl());

        ((EditText) ragis.findViewById(R.id.contentEditText)).setText("r");
        rows(ragis).get(1).findViewById(R.id.layout).performClick();
        assertEquals(0, shadowOf(ragis).getNextStartedActivity().getIntExtra("EXTRA_INDEX", -1));
        assertEquals("g1", RadioDroidApp.getPlaylistManager().getSamples().get(0).getMediaUrl());
    }

    // MonthActivity: the fixed July 2019 dates; a tap opens the same screen again.
    @Test
    public void monthActivityListsFixedJulyDates() {
        MonthActivity month = Robolectric.buildActivity(MonthActivity.class).setup().get();
        // Nothing is stored in this test, so these six dates come from the screen itself.
        assertEquals(Arrays.asList("1 July 2019", "2 July 2019", "3 July 2019", "4 July 2019", "5 July 2019", "6 July 2019"),
                texts(month, R.id.titlee));
        rows(month).get(2).findViewById(R.id.layout).performClick();
        assertEquals(MonthActivity.class.getName(), shadowOf(month).getNextStartedActivity().getComponent().getClassName());
    }

    // YearShowActivityTest: entries from its fixed key copied, years taken from every stored date;
    // a grant after the tap opens the tapped year; a screen closed before its data arrives
    // takes none.
    @Test
    public void yearShowActivityTestListsYearsOfStoredDates() throws Exception {
        File file = new File(tmp.getRoot(), "db.json");
        Files.write(file.toPath(), ("{\"kirtanRecordings\":{\"entries\":{"
                + "\"-Aearlier\":{\"uid\":\"01-01-2018__06:00-am\",\"ragiName\":\"X\",\"date\":\"01-01-2018\",\"audioLink\":\"l0\"},"
                + "\"-Lpv1D4atqIHTBtn6Bqk\":{\"uid\":\"12-07-2021__04:30-am\",\"ragiName\":\"A\",\"date\":\"12-07-2021\",\"audioLink\":\"l1\"},"
                + "\"-Nq3aZ8wE6tY4uI2oPdF\":{\"uid\":\"14-12-2026__05:00-am\",\"ragiName\":\"A\",\"date\":\"14-12-2026\",\"audioLink\":\"l2\"}"
                + "}}}").getBytes(StandardCharsets.UTF_8));
        // Set before any screen is built, so every screen built after this reads this file.
        System.setProperty("firebase.database.file", file.getPath());
        store("30-09-2019__06:55-am", "B", "30-09-2019", "l9");
        // The screen is destroyed before the looper runs, so its data never arrives. The next
        // assert checks that the local store still holds only the 30-09-2019 recording.
        Robolectric.buildActivity(YearShowActivityTest.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DateWiseTest.db().getKirtanRecordings(null).size());
        YearShowActivityTest years = Robolectric.buildActivity(YearShowActivityTest.class).setup().get();

        // The years are distinct and ascending, whatever order the sources give them in.
        assertEquals(Arrays.asList("2019", "2021", "2026"), texts(years, R.id.titlee));
        rows(years).get(1).findViewById(R.id.layout).performClick();
        // Tapping the 2021 row first asks for WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(years).getLastRequestedPermission().requestedPermissions[0]);
        // Pops any intent started at the tap, so the read after the grant sees only what the grant
        // starts.
        shadowOf(years).getNextStartedActivity();
        // Delivers a grant with request code 1011 directly, as the system would after the
        // permission dialog.
        years.onRequestPermissionsResult(1011, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent month = shadowOf(years).getNextStartedActivity();
        assertEquals(MonthShowActivity.class.getName(), month.getComponent().getClassName());
        // The "year" extra carries the tapped row's year, not the first or the last one.
        assertEquals("2021", month.getStringExtra("year"));
    }

    // ListShabads: hands over to ListShabadsNewD and closes in onCreate, so (as on a device) it is
    // never shown.
    @Test
    public void listShabadsHandsOverToListShabadsNewD() {
        // Fills the static list before create, so ragi A has one shabad when ListShabads reads its
        // extras.
        AppConstants.superList = new ArrayList<>(Arrays.asList(new RagiShabad("A", "i", "Shabad", "l1")));
        ListShabads shabads = Robolectric.buildActivity(ListShabads.class,
                new Intent().putExtra("ragiName", "A").putExtra("ragiImage", "i")).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ListShabadsNewD.class.getName(), shadowOf(shabads).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows that finish() was called during onCreate.
        assertTrue(shabads.isFinishing());
    }
}
