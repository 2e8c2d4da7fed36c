/*
 * Robolectric tests of the Shabads activity, which fills its list from the JSON file named by the
 * "firebase.database.file" system property, so that property must be set before the activity is
 * built. The first test taps rows to open a dialog whose buttons start AudioPlayerActivity or
 * DownloadTest, then drags the list and checks that no rows are added. The second test writes its
 * own 25-entry database to a temporary folder, checks the first page and the paged loading, and
 * then checks the offline start. Rows are read through RagiShabadsTest.rows, which idles the main
 * looper and lays the list out first.
 */
package net.norlato.radiodroid2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import net.norlato.radiodroid2.livekirtan.audio.AudioPlayerActivity;
import net.norlato.radiodroid2.shabads.Shabads;
import net.norlato.radiodroid2.trydownloading.DownloadTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Recorded Katha Audios (shabads.Shabads). */
@RunWith(RobolectricTestRunner.class)
public class KathaTest {
    /**
     * Each test gets a fresh directory that is removed afterwards; the second test writes its
     * database file here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Resets the database path before each test, because the second test points it at its own
        // file and a system property outlives the test.
        System.setProperty("firebase.database.file", "src/test/resources/database.json");
    }

    @Test
    public void kathaListPlayDownloadAndDragForMore() {
        Shabads katha = Robolectric.buildActivity(Shabads.class).setup().get();
        RecyclerView rv = katha.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Katha Anand Sahib", "Katha Japji Sahib", "Katha Sukhmani Sahib"),
                RagiShabadsTest.rows(rv, R.id.name));

        // Tapping a row opens a dialog, and its play button starts the player for that row.
        rv.getChildAt(1).findViewById(R.id.layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.play).performClick();
        Intent play = shadowOf(katha).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
        // EXTRA_INDEX carries the tapped position, 1 here, and the playlist sample at that index
        // must hold the same row's URL, so the index and the playlist have to line up.
        assertEquals(1, play.getIntExtra("EXTRA_INDEX", -1));
        assertEquals("http://127.0.0.1:8000/audio/katha-japji-sahib.mp3",
                RadioDroidApp.getPlaylistManager().getSamples().get(1).getMediaUrl());

        // The write permission is granted before the download tap, so only the granted path is
        // covered here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rv.getChildAt(2).findViewById(R.id.layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadplay).performClick();
        Intent download = shadowOf(katha).getNextStartedActivity();
        assertEquals(DownloadTest.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8000/audio/katha-sukhmani-sahib.mp3", download.getStringExtra("URL_TO_DOWNLOAD"));
        // The saved file name is the row title followed by ".mp3".
        assertEquals("Katha Sukhmani Sahib.mp3", download.getStringExtra("NAME_FILE"));

        // All three are listed, so a drag adds nothing (NewsApp/contents is another list).
        drag(rv);
        assertEquals(Arrays.asList("Katha Anand Sahib", "Katha Japji Sahib", "Katha Sukhmani Sahib"),
                RagiShabadsTest.rows(rv, R.id.name));
    }

    /**
     * Swipes 500 pixels upward over 20 ms: down at y=600, move to y=100, up at y=100. The list
     * treats this as a request for more rows.
     */
    private static void drag(RecyclerView rv) {
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void kathaFirstTwentyByTitleAndNoNetwork() throws Exception {
        // Keys k00 to k24 get titles T24 down to T00, so key order is the reverse of title order.
        // For example, i=24 writes key k00 with title T24, and i=0 writes k24 with T00.
        StringBuilder json = new StringBuilder("{\"kirtanRecordings\":{\"shabads\":{");
        for (int i = 24; i >= 0; i--) {
            // A comma goes before every entry except the first one written, which is i=24.
            json.append(i < 24 ? "," : "").append(String.format("\"k%02d\":{\"title\":\"T%02d\",\"url\":\"u\"}", 24 - i, i));
        }
        File f = new File(tmp.getRoot(), "db.json");
        Files.write(f.toPath(), json.append("}}}").toString().getBytes("UTF-8"));
        System.setProperty("firebase.database.file", f.getPath());
        Shabads katha = Robolectric.buildActivity(Shabads.class).setup().get();
        // Lets the database callbacks posted to the main looper run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = katha.findViewById(R.id.recyclerView);
        // Only 20 of the 25 entries are shown at first, and T00 and T01 lead, which shows the rows
        // are ordered by title and not by key.
        assertEquals(20, rv.getAdapter().getItemCount());
        List<String> shown = RagiShabadsTest.rows(rv, R.id.name);
        assertEquals("T00", shown.get(0));
        assertEquals("T01", shown.get(1));

        // A drag adds the next page by title, T20 to T24; a second drag adds nothing more.
        drag(rv);
        // Reading the rows idles the looper and lays the list out again, so the second drag acts
        // on the updated list.
        RagiShabadsTest.rows(rv, R.id.name);
        drag(rv);
        List<String> all = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            all.add(String.format("T%02d", i));
        }
        assertEquals(all, RagiShabadsTest.rows(rv, R.id.name));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Shabads offline = Robolectric.buildActivity(Shabads.class).setup().get();
        assertEquals("Please connect to the internet.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the activity shows its toast and never sets an adapter.
        assertEquals(null, ((RecyclerView) offline.findViewById(R.id.recyclerView)).getAdapter());
    }
}
