/*
 * Robolectric tests of the ragi screens. These are the SecondGridSection tile grid,
 * RagiActivityNew, which lists ragi jathas from the database fixture and a preferences cache, and
 * ListShabadsNewD, which lists one ragi's shabads from the static AppConstants.superList. The
 * static rows helper, also used by KathaTest, idles the main looper and lays out a RecyclerView so
 * its children exist and their text can be read. ragiDb writes a database file to a temporary
 * folder and points "firebase.database.file" at it. setUp resets that property and superList,
 * since both persist across tests. StalledDownloads stands in for the DownloadManager and reports
 * fixed progress and then a failure, for the multi-download checks.
 */
package net.norlato.radiodroid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import net.norlato.radiodroid2.OrissaApp.AppConstants;
import net.norlato.radiodroid2.OrissaApp.RagiActivityNew;
import net.norlato.radiodroid2.OrissaApp.RagiShabad;
import net.norlato.radiodroid2.OrissaApp.SecondGridSection;
import net.norlato.radiodroid2.OrissaApp.YearShowActivity;
import net.norlato.radiodroid2.livekirtan.Samples;
import net.norlato.radiodroid2.livekirtan.audio.AudioPlayerActivity;
import net.norlato.radiodroid2.offlinePlay.Activity.SplashScreen;
import net.norlato.radiodroid2.shabads.ListShabadsNewD;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** SecondGridSection, RagiActivityNew and ListShabadsNewD, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class RagiShabadsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        System.setProperty("firebase.database.file", "src/test/resources/database.json");
        // superList is static: RagiActivityNew fills it on a tile tap and ListShabadsNewD reads
        // it, so a value left by an earlier test must not leak into the next one.
        AppConstants.superList = null;
    }

    /**
     * Idles first so pending adapter updates apply. It then measures at exactly 1080 by 4000
     * pixels and lays out, so every row gets a child view whose textId view can be read.
     */
    static List<String> rows(RecyclerView rv, int textId) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private void ragiDb(String... names) throws Exception {
        StringBuilder json = new StringBuilder("{\"kirtanRecordings\":{\"audiosByRagis\":{");
        for (int i = 0; i < names.length; i++) {
            json.append(i > 0 ? "," : "").append("\"k").append(i).append("\":{\"ragiName\":\"").append(names[i])
                    .append("\",\"audioName\":\"Japji\",\"audioLink\":\"http://127.0.0.1:1/a").append(i).append(".mp3\"}");
        }
        File f = new File(tmp.getRoot(), "db.json");
        Files.write(f.toPath(), json.append("}}}").toString().getBytes("UTF-8"));
        System.setProperty("firebase.database.file", f.getPath());
    }

    @Test
    public void tilesOpenTheirScreensAndNotificationOpensLiveKirtan() {
        SecondGridSection grid = Robolectric.buildActivity(SecondGridSection.class).setup().get();
        RecyclerView rv = grid.findViewById(R.id.recyclerView);
        // Tile titles in grid order; the fourth contains a line break.
        assertEquals(Arrays.asList("Ragi Wise Shabad", "Date Wise Hazris", "Live Kirtan", "Recorded Katha \n Audios",
                "Feedback"), rows(rv, R.id.titlee));
        // The first four tiles open these activities in order; the fifth, Feedback, is checked
        // separately below.
        Class<?>[] opened = {RagiActivityNew.class, YearShowActivity.class, ActivityMain.class, Shabads.class};
        for (int i = 0; i < opened.length; i++) {
            rv.getChildAt(i).findViewById(R.id.layout).performClick();
            assertEquals(opened[i].getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        }
        rv.getChildAt(4).findViewById(R.id.layout).performClick();
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Feedback goes through a chooser wrapping a SENDTO mail intent whose URI carries a mailto
        // address and a subject.
        assertTrue(mail.getDataString().startsWith("mailto:feedback%40kirtan.example?subject="));

        Intent fromPush = new Intent(RuntimeEnvironment.getApplication(), SecondGridSection.class)
                .putExtra("playLiveKirtanClickedFromNotficaction", true);
        // When started with the notification extra, the grid goes straight to ActivityMain.
        Activity pushed = Robolectric.buildActivity(SecondGridSection.class, fromPush).setup().get();
        assertEquals(ActivityMain.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ragiTilesSortedAndTileOpensItsRecordings() {
        RagiActivityNew ragis = Robolectric.buildActivity(RagiActivityNew.class).setup().get();
        RecyclerView rv = ragis.findViewById(R.id.recyclerView);
        // Ragi tiles are listed sorted by name.
        assertEquals(Arrays.asList("Ragi Jatha A", "Ragi Jatha B", "Ragi Jatha C"), rows(rv, R.id.title));

        rv.getChildAt(0).findViewById(R.id.layout).performClick();
        Intent open = shadowOf(ragis).getNextStartedActivity();
        assertEquals(ListShabadsNewD.class.getName(), open.getComponent().getClassName());
        assertEquals("Ragi Jatha A", open.getStringExtra("ragiName"));
        assertEquals("http://127.0.0.1:8000/images/ragi1.png", open.getStringExtra("ragiImage"));
        // The tap leaves in superList only the tapped ragi's two recordings.
        assertEquals(2, AppConstants.superList.size());
        for (RagiShabad r : AppConstants.superList) {
            assertEquals("Ragi Jatha A", r.getRagiName());
        }
    }

    @Test
    public void ragiCacheServesLaterStartsFilterAndRefreshFetchAgain() throws Exception {
        // The first start fetches and fills the preferences cache. The database path then points
        // at a file that does not exist, so the second start can list only from the cache.
        Robolectric.buildActivity(RagiActivityNew.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.setProperty("firebase.database.file", new File(tmp.getRoot(), "none.json").getPath());

        RagiActivityNew ragis = Robolectric.buildActivity(RagiActivityNew.class).setup().get();
        RecyclerView rv = ragis.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Ragi Jatha A", "Ragi Jatha B", "Ragi Jatha C"), rows(rv, R.id.title));

        ((EditText) ragis.findViewById(R.id.contentEditText)).setText("JATHA b");
        assertEquals(Arrays.asList("Ragi Jatha B"), rows(rv, R.id.title));

        Toolbar toolbar = ragis.findViewById(R.id.toolbar);
        // The database is switched to D before sync and to E before justWord. The list and the
        // "ragiShabadsList" cache end with only E, the file present at the last fetch.
        ragiDb("Ragi Jatha D");
        toolbar.getMenu().performIdentifierAction(R.id.sync, 0);
        ragiDb("Ragi Jatha E");
        toolbar.getMenu().performIdentifierAction(R.id.justWord, 0);
        assertEquals(Arrays.asList("Ragi Jatha E"), rows(rv, R.id.title));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ragis).getString("ragiShabadsList", "")
                .contains("Ragi Jatha E"));
    }

    @Test
    public void ragiErrorPaths_emptyNodeAndNoNetwork() throws Exception {
        ragiDb();
        RagiActivityNew empty = Robolectric.buildActivity(RagiActivityNew.class).setup().get();
        // An empty audiosByRagis node gives no rows, and the latest dialog is no longer showing.
        assertEquals(0, rows(empty.findViewById(R.id.recyclerView), R.id.title).size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Resetting drops the first activity's dialog, so the null check below covers only the
        // offline start, which shows no dialog.
        ShadowDialog.reset();
        RagiActivityNew offline = Robolectric.buildActivity(RagiActivityNew.class).setup().get();
        assertEquals("Please connect to the internet.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(offline.findViewById(R.id.recyclerView), R.id.title).size());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private ListShabadsNewD shabadList() {
        // Three shabads of one ragi, given out of title order; the intent supplies the ragi's name
        // and image.
        AppConstants.superList = new ArrayList<>(Arrays.asList(
                new RagiShabad("Ragi Jatha A", "http://127.0.0.1:1/r.png", "sodar Rehras", "http://127.0.0.1:1/s.mp3"),
                new RagiShabad("Ragi Jatha A", "http://127.0.0.1:1/r.png", "Anand Sahib", "http://127.0.0.1:1/a.mp3"),
                new RagiShabad("Ragi Jatha A", "http://127.0.0.1:1/r.png", "Kirtan Sohila", "http://127.0.0.1:1/k.mp3")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListShabadsNewD.class)
                .putExtra("ragiImage", "http://127.0.0.1:1/r.png").putExtra("ragiName", "Ragi Jatha A");
        return Robolectric.buildActivity(ListShabadsNewD.class, intent).setup().get();
    }

    private Dialog tapRow(RecyclerView rv, int row) {
        rv.getChildAt(row).findViewById(R.id.layout).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void playAndDownloadFromTappedRow() throws Exception {
        ListShabadsNewD list = shabadList();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // Rows are sorted by name, and the row indexes used below refer to this order.
        assertEquals(Arrays.asList("Anand Sahib", "Kirtan Sohila", "sodar Rehras"), rows(rv, R.id.name));

        tapRow(rv, 1).findViewById(R.id.play).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Row 1 is Kirtan Sohila; the playlist holds all three rows, with the tapped one at
        // EXTRA_INDEX.
        assertEquals(1, play.getIntExtra("EXTRA_INDEX", -1));
        List<Samples.Sample> samples = RadioDroidApp.getPlaylistManager().getSamples();
        assertEquals(3, samples.size());
        assertEquals("Kirtan Sohila", samples.get(1).getTitle());
        assertEquals("http://127.0.0.1:1/k.mp3", samples.get(1).getMediaUrl());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapRow(rv, 0).findViewById(R.id.downloadplay).performClick();
        Intent download = shadowOf(list).getNextStartedActivity();
        assertEquals(DownloadTest.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/a.mp3", download.getStringExtra("URL_TO_DOWNLOAD"));
        // The download name is the shabad title, an underscore, the ragi name and ".mp3".
        assertEquals("Anand Sahib_Ragi Jatha A.mp3", download.getStringExtra("NAME_FILE"));
        // A preference keyed by the audio URL is set to true once its download starts.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(list).getBoolean("http://127.0.0.1:1/a.mp3", false));

        // Creating the file under Downloads/KirtanRecordings with the download name makes the
        // dialog report it as downloaded, and its button then opens SplashScreen instead.
        File done = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "KirtanRecordings/Anand Sahib_Ragi Jatha A.mp3");
        done.getParentFile().mkdirs();
        done.createNewFile();
        Dialog again = tapRow(rv, 0);
        assertEquals("Its Downloaded. Open Downloads Folder",
                ((TextView) again.findViewById(R.id.downloadplay)).getText().toString());
        again.findViewById(R.id.downloadplay).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tickAndPlayAndDownloadMultiple() throws Exception {
        ListShabadsNewD list = shabadList();
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        rows(rv, R.id.name);

        // tickPlay switches the list to ticking mode with a play action. Playing with nothing
        // ticked shows a toast and starts nothing.
        tapRow(rv, 0).findViewById(R.id.tickPlay).performClick();
        assertTrue(toolbar.getMenu().findItem(R.id.play).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.play, 0);
        assertEquals("Empty Playing list.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        rows(rv, R.id.name);
        // Only row 2, sodar Rehras, is ticked, so the playlist has one sample at index 0.
        rv.getChildAt(2).findViewById(R.id.checkBox).performClick();
        toolbar.getMenu().performIdentifierAction(R.id.play, 0);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(0, play.getIntExtra("EXTRA_INDEX", -1));
        List<Samples.Sample> samples = RadioDroidApp.getPlaylistManager().getSamples();
        assertEquals(1, samples.size());
        assertEquals("sodar Rehras", samples.get(0).getTitle());

        // Ticking again starts with no row ticked.
        rows(rv, R.id.name);
        // Entering ticking mode again clears the earlier ticks; the play that follows has nothing
        // to play.
        tapRow(rv, 0).findViewById(R.id.tickPlay).performClick();
        rows(rv, R.id.name);
        for (int i = 0; i < 3; i++) {
            assertFalse(((CheckBox) rv.getChildAt(i).findViewById(R.id.checkBox)).isChecked());
        }
        toolbar.getMenu().performIdentifierAction(R.id.play, 0);

        rows(rv, R.id.name);
        tapRow(rv, 0).findViewById(R.id.downloadMultiple).performClick();
        assertTrue(toolbar.getMenu().findItem(R.id.download).isVisible());
        // The activity's base context gets this DownloadManager as its download service, so the
        // activity's requests reach it.
        StalledDownloads dm = new StalledDownloads(list);
        ((ShadowContextImpl) Shadow.extract(list.getBaseContext())).setSystemService(Context.DOWNLOAD_SERVICE, dm);
        rows(rv, R.id.name);
        rv.getChildAt(0).findViewById(R.id.checkBox).performClick();
        rv.getChildAt(1).findViewById(R.id.checkBox).performClick();
        toolbar.getMenu().performIdentifierAction(R.id.download, 0);
        // Rows 0 and 1 were ticked, so two requests are enqueued.
        assertEquals(2, shadowOf(dm).getRequestCount());
        // Each row shows its own download; once both have failed, taps work again.
        Dialog next = tapAfterDownloads(rv, 2);
        assertEquals(Arrays.asList("Anand Sahib (20.0% ⇩)", "Kirtan Sohila (40.0% ⇩)", "sodar Rehras"), rows(rv, R.id.name));

        // A second batch downloads only the row ticked for it, and shows it in that row.
        next.findViewById(R.id.downloadMultiple).performClick();
        rows(rv, R.id.name);
        rv.getChildAt(2).findViewById(R.id.checkBox).performClick();
        toolbar.getMenu().performIdentifierAction(R.id.download, 0);
        tapAfterDownloads(rv, 0);
        assertEquals(3, shadowOf(dm).getRequestCount());
        assertEquals(Arrays.asList("Anand Sahib (20.0% ⇩)", "Kirtan Sohila (40.0% ⇩)", "sodar Rehras (60.0% ⇩)"),
                rows(rv, R.id.name));
    }

    /** Taps the row until the downloads have ended and the tap opens the dialog. */
    private Dialog tapAfterDownloads(RecyclerView rv, int row) throws InterruptedException {
        // Resetting keeps an older dialog from ending the loop at once. There are up to 200 taps,
        // 20 ms apart, each after a fresh layout.
        ShadowDialog.reset();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            rows(rv, R.id.name);
            rv.getChildAt(row).findViewById(R.id.layout).performClick();
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The n-th download (from 1) stands at 20 * n of 100 bytes, and fails at its 50th poll. */
    static class StalledDownloads extends DownloadManager {
        /**
         * Download ids in enqueue order; an id's position gives its progress.
         */
        private final List<Long> ids = new ArrayList<>();
        /**
         * Number of queries seen per id, which decides when that download fails.
         */
        private final Map<Long, Integer> polls = new HashMap<>();

        StalledDownloads(Context context) {
            super(context);
        }

        @Override
        public synchronized long enqueue(Request request) {
            // The shadow's enqueue records the request and assigns the id, which is why
            // getRequestCount counts it.
            long id = super.enqueue(request);
            ids.add(id);
            return id;
        }

        @Override
        public synchronized Cursor query(Query query) {
            // Only the first id of the query is answered, so one cursor row describes one
            // download.
            long id = ((ShadowDownloadManager.ShadowQuery) Shadow.extract(query)).getIds()[0];
            MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_BYTES_DOWNLOADED_SO_FAR,
                    COLUMN_TOTAL_SIZE_BYTES, COLUMN_STATUS});
            // For the second id, bytes are 20 × (1 + 1) = 40 of 100. merge returns the updated
            // count, so queries 1 to 49 report RUNNING and query 50 onward report FAILED. An id
            // never enqueued has index −1 and reports 0 bytes.
            cursor.addRow(new Object[]{20 * (ids.indexOf(id) + 1), 100,
                    polls.merge(id, 1, Integer::sum) < 50 ? STATUS_RUNNING : STATUS_FAILED});
            return cursor;
        }
    }
}
