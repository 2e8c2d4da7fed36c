/*
 * Robolectric tests of ActivityMain and its FragmentStations list of live stations. The list is
 * fetched from the database fixture and cached in default SharedPreferences under "radiosJson1".
 * It can be filtered through the search EditText or through a "KEY" broadcast carrying "keywords",
 * and tapping a row starts PlayerService with that station's URL. setUp resets the static
 * AUTO_PLAY_RECORD flag and the service held by RadioDroidApp, because both persist between tests.
 * It also registers media info for the three stream URLs so ShadowMediaPlayer can prepare them.
 * The helpers open the activity and idle the main looper, lay out the list to read station names,
 * and send search broadcasts.
 */
package net.norlato.radiodroid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import net.norlato.radiodroid2.OrissaApp.AppConstants;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Live Kirtan and the rules of FragmentStations: cache reading, reverse, search. */
@RunWith(RobolectricTestRunner.class)
public class LiveKirtanTest {
    private static final String LIVE = "http://127.0.0.1:8000/live/";
    /**
     * The list shows these as GURBANI, S64, S96, while the fetched order, which the cache and
     * search results keep, is S96, S64, GURBANI.
     */
    private static final String S96 = "Live Kirtan 96 kbps", S64 = "Live Kirtan 64 kbps", GURBANI = "Gurbani Radio";
    private Application app;

    @Before
    public void setUp() {
        System.setProperty("firebase.database.file", "src/test/resources/database.json");
        // Off by default so that only autoPlayStartsSgpc96 starts a station by itself.
        AppConstants.AUTO_PLAY_RECORD = false;
        RadioDroidApp.setService(null);
        app = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer can only prepare a data source that has registered media info. Each
        // stream is given a 100000 ms duration and no preparation delay.
        for (String name : new String[]{"sgpc-96.mp3", "sgpc-64.mp3", "gurbani-radio.mp3"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LIVE + name), new ShadowMediaPlayer.MediaInfo(100000, 0));
    }

    private ActivityMain open() {
        // setup() runs the activity up to resume, and the idle that follows lets the fetched
        // stations reach the list.
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list is measured at exactly 1000 by 3000 pixels and laid out so that RecyclerView
     * creates its child views. Without a layout, getChildCount is 0. The height is enough for all
     * three rows.
     */
    private static List<String> rows(ActivityMain a) {
        RecyclerView rv = a.findViewById(R.id.recyclerViewStations);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.stationName)).getText().toString());
        return names;
    }

    private void search(ActivityMain a, String keywords) {
        // The search receiver listens for the "KEY" action; idling lets it run before the caller
        // reads the rows.
        a.sendBroadcast(new Intent("KEY").putExtra("keywords", keywords));
        idle();
    }

    // Stations listed and cached, a tap streams one and shows the player, search filters.
    @Test
    public void tapStreamsStationAndSearchFilters() throws Exception {
        ActivityMain a = open();
        assertEquals(Arrays.asList(GURBANI, S64, S96), rows(a));
        RecyclerView rv = a.findViewById(R.id.recyclerViewStations);
        View icon = rv.getChildAt(0).findViewById(R.id.stationIcon);
        assertTrue(icon instanceof ImageView && icon.getVisibility() == View.VISIBLE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The cache holds the fetched order: its first entry is the 96 kbps stream, although the
        // first row shown is Gurbani Radio.
        JSONArray cached = new JSONArray(prefs.getString("radiosJson1", null));
        assertEquals(3, cached.length());
        assertEquals(LIVE + "sgpc-96.mp3", cached.getJSONObject(0).getString("url"));

        // Row 0 is Gurbani Radio, so the started service intent must carry its URL.
        rv.getChildAt(0).performClick();
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LIVE + "gurbani-radio.mp3", started.getStringExtra("url"));
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and its start command is run by hand.
        Robolectric.buildService(PlayerService.class, started).create().startCommand(0, 1);
        idle();
        assertTrue(PlayerServiceUtil.isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.playerView).getVisibility());
        assertEquals(GURBANI, ((TextView) a.findViewById(R.id.playerStationName)).getText().toString());

        ((EditText) a.findViewById(R.id.searchStations)).setText("gurbani");
        idle();
        assertEquals(Arrays.asList(GURBANI), rows(a));
    }

    // With AUTO_PLAY_RECORD the sgpc 96 station starts by itself (sgpc 64 is listed first).
    @Test
    public void autoPlayStartsSgpc96() throws Exception {
        AppConstants.AUTO_PLAY_RECORD = true;
        ActivityMain a = open();
        Intent started = null;
        // The automatic start arrives later than the activity setup, so this polls up to 200
        // times, 50 ms apart (about 10 s), idling the looper each time.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(50);
            idle();
            started = shadowOf(app).getNextStartedService();
        }
        idle();
        assertEquals(LIVE + "sgpc-96.mp3", started.getStringExtra("url"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.playerView).getVisibility());
        assertEquals(S96, ((TextView) a.findViewById(R.id.playerStationName)).getText().toString());
    }

    // A view destroyed before the stations arrive takes its database listener with it, so it is
    // not rebuilt; the next view lists them.
    @Test
    public void destroyedViewIsNotRebuilt() {
        // The activity is only created and started, and the looper is not idled, so the stations
        // have not been delivered when the fragment is detached.
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).create().start().get();
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.containerStations);
        RecyclerView first = a.findViewById(R.id.recyclerViewStations);
        fm.beginTransaction().detach(f).commitNow();
        idle();
        // The old view never gets an adapter, because the late result is not bound to it.
        assertNull(first.getAdapter());
        // Reattaching creates a new view, and that view lists all three stations.
        fm.beginTransaction().attach(f).commitNow();
        idle();
        assertEquals(Arrays.asList(GURBANI, S64, S96), rows(a));
    }

    // No network: without a cached list it asks to connect (and a search does nothing); with a
    // cached list it fetches anyway.
    @Test
    public void noNetworkFetchesOnlyWithCache() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityMain a = open();
        assertEquals("Please connect to the internet.", ShadowToast.getTextOfLatestToast());
        // With no list loaded, a search leaves the list without an adapter.
        search(a, "gurbani");
        assertNull(((RecyclerView) a.findViewById(R.id.recyclerViewStations)).getAdapter());

        // An empty but present cache is enough to fetch with no network. commit() writes
        // synchronously, so the next open() sees it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("radiosJson1", "[]").commit();
        assertEquals(Arrays.asList(GURBANI, S64, S96), rows(open()));
    }

    // Cache reading: the cached JSON comes back in its own order (reverse, then front insertion);
    // a cache of 13 characters or less, or none, keeps the current list.
    @Test
    public void offlineCacheKeepsItsOrder() {
        ActivityMain a = open();
        // enabledOffline is set and RefreshListGui2 is called directly, so the list is rebuilt
        // from the cache alone.
        FragmentStations f = (FragmentStations) a.getSupportFragmentManager().findFragmentById(R.id.containerStations);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("radiosJson1", "[{\"name\":\"A\",\"url\":\"u1\"},{\"name\":\"B\",\"url\":\"u2\"},"
                + "{\"name\":\"C\",\"url\":\"u3\"},{\"name\":\"D\",\"url\":\"u4\"}]").commit();
        f.enabledOffline = true;
        f.RefreshListGui2();
        // Four entries come back as A to D, so reversing them and then inserting each at the front
        // cancel out.
        assertEquals(Arrays.asList("A", "B", "C", "D"), rows(a));

        // Between its outer spaces this value is 13 characters long. Like the missing key below,
        // it leaves the A to D list in place.
        prefs.edit().putString("radiosJson1", " [{\"name\":\"\"}] ").commit();
        f.RefreshListGui2();
        assertEquals(Arrays.asList("A", "B", "C", "D"), rows(a));
        prefs.edit().remove("radiosJson1").commit();
        f.RefreshListGui2();
        assertEquals(Arrays.asList("A", "B", "C", "D"), rows(a));
    }

    // Search: keywords match names without regard to case, results keep the fetched order, an
    // empty keyword lists all, an unknown one none.
    @Test
    public void searchMatchesNamesInFetchedOrder() {
        ActivityMain a = open();
        // "kirtan" matches both Live Kirtan names. They come back in fetched order, S96 before
        // S64, not in the displayed order.
        search(a, "kirtan");
        assertEquals(Arrays.asList(S96, S64), rows(a));
        search(a, "");
        assertEquals(Arrays.asList(S96, S64, GURBANI), rows(a));
        // "sgpc" appears only in the stream URLs and not in any name, so nothing matches.
        search(a, "sgpc");
        assertEquals(new ArrayList<String>(), rows(a));
        search(a, "KIRTAN");
        assertEquals(Arrays.asList(S96, S64), rows(a));
    }
}
