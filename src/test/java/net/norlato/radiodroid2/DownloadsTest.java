/*
 * Tests offline playback of downloaded audio and the DownloadTest downloader under Robolectric.
 * Each test gets a local HttpServer on a free port that serves a fixed 100000-byte body. The
 * /media/ path sends the whole body, and /cut/ promises the full length but sends half. The
 * download helper starts the activity and polls its status text until it leaves the running
 * message. Tests then check the saved file, the progress views and the default-preferences flag
 * keyed by the URL. The server starts before each test and stops after it.
 */
package net.norlato.radiodroid2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.norlato.radiodroid2.OrissaApp.downloaded.MainActivity;
import net.norlato.radiodroid2.offlinePlay.Activity.SplashScreen;
import net.norlato.radiodroid2.trydownloading.DownloadTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

/** Downloaded audios in the offline player, and DownloadTest saving a file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Filled with i cast to byte, so the bytes cycle through 0 to 127 and then -128 to -1. A saved
     * file equals it only if every byte was written in order.
     */
    private static final byte[] BODY = new byte[100000];
    private Application app;
    private HttpServer server;
    private File audioDir, videoDir;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        audioDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "KirtanRecordings");
        // Video goes under the root of external storage and audio under the public Downloads
        // folder, each in KirtanRecordings.
        videoDir = new File(Environment.getExternalStorageDirectory(), "KirtanRecordings");
        for (int i = 0; i < BODY.length; i++)
            BODY[i] = (byte) i;
        // Port 0 lets the system pick a free port, which the tests read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, BODY.length);
                OutputStream out = exchange.getResponseBody();
                out.write(BODY);
                out.close();
            }
        });
        server.createContext("/cut/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, BODY.length);
                // The header announces 100000 bytes but only 50000 are written before the exchange
                // closes, so the client's read ends short.
                exchange.getResponseBody().write(BODY, 0, BODY.length / 2);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent and checks that it targets the player; each call sees only
     * starts not yet taken.
     */
    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    private MainActivity player(Intent intent) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return m;
    }

    // The downloaded audio files, sorted (no .part or other files); a tap plays one in the
    // offline player, whose next and previous walk the list.
    @Test
    public void downloadedAudiosPlayWithNextAndPrevious() throws Exception {
        audioDir.mkdirs();
        String a = "Ragi Jatha A_12-07-2021.mp3", b = "Ragi Jatha B_03-11-2021.mp3";
        // b is created before a, and a .part file and a text file are added. Two rows in name
        // order therefore show that the list sorts and shows only the .mp3 files.
        for (String name : new String[]{b, a, "Ragi Jatha C_14-12-2026.mp3.part", "notes.txt"})
            new File(audioDir, name).createNewFile();
        // Lengths of 100000 ms and 200000 ms show as 00:01:40 and 00:03:20, which tells which file
        // the player prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(audioDir, a).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(100000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(audioDir, b).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(200000, 0));

        SplashScreen list = Robolectric.buildActivity(SplashScreen.class, new Intent(app, SplashScreen.class)).setup().get();
        idle();
        ListView lv = list.findViewById(R.id.offlineList);
        assertEquals(2, lv.getChildCount());
        assertEquals(a, ((TextView) lv.getChildAt(0)).getText().toString());
        assertEquals(b, ((TextView) lv.getChildAt(1)).getText().toString());
        lv.performItemClick(lv.getChildAt(0), 0, 0);

        MainActivity first = player(next(list));
        assertEquals(a, first.getTitle().toString());
        assertEquals("00:01:40", text(first, R.id.totalTime));
        // The first file has no backward button; the second, last one hides forward.
        assertEquals(View.GONE, first.findViewById(R.id.backward).getVisibility());
        first.findViewById(R.id.forward).performClick();
        // Forward starts a new player whose NAME_FILE is the next file in the list.
        Intent toSecond = next(first);
        assertEquals(b, toSecond.getStringExtra("NAME_FILE"));

        MainActivity second = player(toSecond);
        assertEquals("00:03:20", text(second, R.id.totalTime));
        assertEquals(View.GONE, second.findViewById(R.id.forward).getVisibility());
        second.findViewById(R.id.backward).performClick();
        assertEquals(a, next(second).getStringExtra("NAME_FILE"));
    }

    private DownloadTest download(String url, String name, boolean video) throws Exception {
        Intent intent = new Intent(app, DownloadTest.class).putExtra("URL_TO_DOWNLOAD", url)
                .putExtra("NAME_FILE", name).putExtra("ragi_name", "Ragi Jatha A");
        if (video)
            intent.putExtra("isVideoDownloaded", true);
        DownloadTest d = Robolectric.buildActivity(DownloadTest.class, intent).setup().get();
        String running = app.getString(R.string.download_running);
        // Polls up to 200 times at 50 ms while the status still reads the running message; the
        // download runs off the main thread, and idling delivers its updates.
        for (int i = 0; i < 200 && text(d, R.id.downloadStatus).equals(running); i++) {
            Thread.sleep(50);
            idle();
        }
        return d;
    }

    // Audio into Downloads/KirtanRecordings, video into <external>/KirtanRecordings, with
    // progress and ragi name shown and the URL marked as downloaded.
    @Test
    public void downloadSavesAudioAndVideo() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/";
        DownloadTest d = download(base + "a.mp3", "Ragi Jatha A_12-07-2021.mp3", false);
        File audio = new File(audioDir, "Ragi Jatha A_12-07-2021.mp3");
        assertEquals("Download complete: " + audio.getAbsolutePath(), text(d, R.id.downloadStatus));
        assertArrayEquals(BODY, Files.readAllBytes(audio.toPath()));
        assertEquals("Ragi Jatha A", text(d, R.id.downloadRagiName));
        assertEquals("100%", text(d, R.id.downloadPercent));
        assertEquals(100, ((ProgressBar) d.findViewById(R.id.downloadProgress)).getProgress());
        // A finished download stores the URL as true in default preferences, the same kind of flag
        // that makes a KirtanActivity row show Play Offline.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(base + "a.mp3", false));

        // The isVideoDownloaded extra switches the target folder to videoDir.
        download(base + "v.mp4", "Morning.mp4", true);
        assertArrayEquals(BODY, Files.readAllBytes(new File(videoDir, "Morning.mp4").toPath()));
    }

    // A failed download (nothing listening) says so, leaves no file and marks nothing.
    @Test
    public void deadUrlFailsAndLeavesNoFile() throws Exception {
        // Binding and then closing a socket leaves a port with nothing listening, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String url = "http://127.0.0.1:" + closed.getLocalPort() + "/media/a.mp3";
        closed.close();
        DownloadTest d = download(url, "Ragi Jatha A_12-07-2021.mp3", false);
        assertTrue(text(d, R.id.downloadStatus).startsWith("Download failed: "));
        assertEquals(0, audioDir.list().length);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(url));

        // The /cut/ path fails part way through the body; the half-written file must not be left
        // either.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cut/a.mp3";
        d = download(url, "Ragi Jatha A_12-07-2021.mp3", false);
        assertTrue(text(d, R.id.downloadStatus).startsWith("Download failed: "));
        assertEquals(0, audioDir.list().length);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(url));
    }
}
