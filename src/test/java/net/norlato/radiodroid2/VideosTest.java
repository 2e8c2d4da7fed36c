/*
 * Tests the video screens under Robolectric against a JSON database file in test resources: the
 * category grid, one category's list, the player and the downloaded-files list. Each screen goes
 * through open(), which runs the lifecycle, drains the main looper and lays the content out at
 * 1000 by 3000 pixels, so the adapter views create their children. The tests then read rows, tap
 * them and check, through next(), the intent started by the tap.
 */
package net.norlato.radiodroid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import net.norlato.radiodroid2.OrissaApp.VideoView_;
import net.norlato.radiodroid2.OrissaApp.videoplay.VideoTypes;
import net.norlato.radiodroid2.OrissaApp.videoplay.VideoTypesA;
import net.norlato.radiodroid2.offlinePlay.VideosDownloaded;
import net.norlato.radiodroid2.trydownloading.DownloadTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Video categories, a category's videos, the video player, downloaded videos. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {
    /**
     * Prefix of every expected video URL; the file names appended to it must match the links in
     * the database resource.
     */
    private static final String VIDEO = "http://127.0.0.1:8000/video/";
    private Application app;

    @Before
    public void setUp() {
        // Set before each test so every screen reads the fixture; the relative path resolves
        // against the working directory.
        System.setProperty("firebase.database.file", "src/test/resources/database.json");
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Adapter-backed views create children only during layout, so without the measure and layout
     * calls getChildCount would be 0. The 3000-pixel height keeps every fixture row attached.
     */
    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = a.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 3000);
        return a;
    }

    private VideoTypes type(String value) {
        return open(VideoTypes.class, new Intent(app, VideoTypes.class).putExtra("value", value));
    }

    /**
     * The child index matches the adapter position only while the list has not scrolled, which
     * holds for a freshly opened screen.
     */
    private static View row(Activity a, int i) {
        return ((ViewGroup) a.findViewById(R.id.recyclerView)).getChildAt(i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started intent. A NullPointerException results if nothing was started, and an
     * assertion failure if it targets another class.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    // One cell per category in key order; a cell opens VideoTypes for it.
    @Test
    public void categoryGridOpensVideoTypes() {
        VideoTypesA a = open(VideoTypesA.class, new Intent(app, VideoTypesA.class));
        GridView grid = a.findViewById(R.id.gridview);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            cells.add(text(grid.getChildAt(i), R.id.english));
        // The fixture's key order gives Kirtan, Mukhwak, Katha.
        assertEquals(Arrays.asList("Kirtan", "Mukhwak", "Katha"), cells);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals("Mukhwak", next(a, VideoTypes.class).getStringExtra("value"));
    }

    // That type's videos newest first, no Download for a plain type; a row plays it.
    @Test
    public void typeListsNewestFirstAndRowPlays() {
        VideoTypes a = type("Kirtan");
        // The title is the "value" extra followed by " videos".
        assertEquals("Kirtan videos", a.getTitle().toString());
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.recyclerView)).getChildCount());
        // 03-11-2021 comes before 12-07-2021, which is newest first by date. Descending string
        // order would put "12-07-2021" first.
        assertEquals("Evening Kirtan 03-11-2021", text(row(a, 0), R.id.title));
        assertEquals("Morning Kirtan 12-07-2021", text(row(a, 1), R.id.title));
        // Kirtan is a plain type, so the Download button is GONE.
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.download).getVisibility());
        row(a, 1).performClick();
        Intent play = next(a, VideoView_.class);
        assertEquals(VIDEO + "kirtan-12-07-2021.mp4", play.getStringExtra("url"));
        assertEquals("Morning Kirtan 12-07-2021", play.getStringExtra("videoName"));
    }

    // Download button: shown for mukhwak types, starts DownloadTest, or opens VideosDownloaded
    // once the file is there; a super user sees it on every type.
    @Test
    public void downloadButtonForMukhwakOrSuperUser() throws Exception {
        Button download = row(type("Mukhwak"), 0).findViewById(R.id.download);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals("Download", download.getText().toString());
        download.performClick();
        // The button's context is the screen that bound the row, so the intent is read from that
        // Mukhwak screen.
        Intent d = next((Activity) download.getContext(), DownloadTest.class);
        assertTrue(d.getBooleanExtra("isVideoDownloaded", false));
        assertEquals(VIDEO + "mukhwak-14-12-2026.mp4", d.getStringExtra("URL_TO_DOWNLOAD"));
        // The file name is the video title plus ".mp4".
        assertEquals("Mukhwak 14-12-2026.mp4", d.getStringExtra("NAME_FILE"));
        assertEquals("Ragi Jatha C", d.getStringExtra("ragi_name"));

        File dir = new File(Environment.getExternalStorageDirectory(), "KirtanRecordings");
        dir.mkdirs();
        // Same name as NAME_FILE inside KirtanRecordings, so a freshly bound row finds the file.
        new File(dir, "Mukhwak 14-12-2026.mp4").createNewFile();
        // A new screen is opened because the label is chosen when rows are bound; the earlier
        // screen would still say Download.
        download = row(type("Mukhwak"), 0).findViewById(R.id.download);
        assertEquals("Play offline", download.getText().toString());
        download.performClick();
        next((Activity) download.getContext(), VideosDownloaded.class);

        // commit() writes synchronously, so the screen opened next already sees the flag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("superUser", true).commit();
        // Row 1 of Kirtan is a plain-type row that had no button earlier; the super user now sees
        // it.
        assertEquals(View.VISIBLE, row(type("Kirtan"), 1).findViewById(R.id.download).getVisibility());
    }

    // Empty results: "No videos added for X"; OK closes the screen.
    @Test
    public void emptyTypeSaysSoAndOkCloses() {
        VideoTypes a = type("Katha");
        // The dialog is shown while the screen is set up, because Katha has no videos in the
        // fixture.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No videos added for Katha", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button is the OK; idling lets the click's follow-up work finish the
        // activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    // The player shows "videoName" and plays "url" once prepared.
    @Test
    public void videoViewPlaysUrlAndShowsName() {
        String url = VIDEO + "kirtan-12-07-2021.mp4";
        VideoView_ a = open(VideoView_.class, new Intent(app, VideoView_.class)
                .putExtra("url", url).putExtra("videoName", "Morning Kirtan 12-07-2021"));
        assertEquals("Morning Kirtan 12-07-2021", text(a.getWindow().getDecorView(), R.id.textViewTop));
        VideoView video = a.findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(url, shadow.getVideoURIString());
        // Calls the prepared listener by hand, as if the media had loaded; the player then starts
        // playback.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    // The .mp4 files of the video folder, sorted, without extension (a .part download in
    // progress is left out); a tap plays the file.
    @Test
    public void downloadedVideosListAndPlay() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "KirtanRecordings");
        dir.mkdirs();
        // Of the four files only the two .mp4 pass; the .part and .txt files are left out.
        for (String name : new String[]{"Morning.mp4", "Evening.mp4", "Night.mp4.part", "notes.txt"})
            new File(dir, name).createNewFile();
        VideosDownloaded a = open(VideosDownloaded.class, new Intent(app, VideosDownloaded.class));
        ListView list = a.findViewById(R.id.offlineList);
        assertEquals(2, list.getChildCount());
        // Listed alphabetically with the extension stripped: Evening, then Morning.
        assertEquals("Evening", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Morning", ((TextView) list.getChildAt(1)).getText().toString());
        // Position 1 is Morning, and its url is the file: URI of Morning.mp4.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent play = next(a, VideoView_.class);
        assertEquals(Uri.fromFile(new File(dir, "Morning.mp4")).toString(), play.getStringExtra("url"));
        assertEquals("Morning", play.getStringExtra("videoName"));
    }
}
