/*
 * Tests the home screen Splash, DonateServer and ListNotifications under Robolectric. Tests put
 * recordings or notifications into AppDatabase, start Splash and idle the main looper so its setup
 * runs. They then read RecyclerView holders by adapter position and take started intents from the
 * activity's shadow. The firebase.database.file property points the data source at the checked-in
 * JSON for every test, and the PIN and superUser flags live in default preferences.
 */
package net.norlato.radiodroid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.norlato.radiodroid2.OrissaApp.AppDatabase;
import net.norlato.radiodroid2.OrissaApp.KirtanObject;
import net.norlato.radiodroid2.OrissaApp.RagiActivityNew;
import net.norlato.radiodroid2.OrissaApp.SecondGridSection;
import net.norlato.radiodroid2.OrissaApp.Splash;
import net.norlato.radiodroid2.notifs.ListNotifications;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen (OrissaApp.Splash), DonateServer and ListNotifications. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private SharedPreferences prefs;
    private AppDatabase db;

    @Before
    public void setUp() {
        System.setProperty("firebase.database.file", "src/test/resources/database.json");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Same file name and version 2 as DateWiseTest uses, so rows and notifications inserted
        // here are the ones the screens read.
        db = new AppDatabase(RuntimeEnvironment.getApplication(), "ApplicationNew1.db", null, 2);
    }

    private Splash startHome() {
        Splash home = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position not laid out, so callers scroll
     * and idle first when a list may not fit.
     */
    private View row(RecyclerView list, int i, int id) {
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    private String text(RecyclerView list, int i, int id) {
        return ((TextView) row(list, i, id)).getText().toString();
    }

    @Test
    public void startShowsHeadingTilesDonateAndStoresPin() {
        Splash home = startHome();
        TextView heading = home.findViewById(R.id.heading);
        // Compared as raw characters, which the custom typeface checked next draws.
        assertEquals("mukiq Bugiq jugiq qyrI syvw", heading.getText().toString());
        assertEquals(Typeface.createFromAsset(home.getAssets(), "fonts/gurbaniakhar_heavy.ttf"),
                heading.getTypeface());
        RecyclerView tiles = home.findViewById(R.id.recyclerView);
        String[] names = {"Audio Recordings", "Video Recordings", "Downloaded Videos", "Live Kirtan",
                "Downloaded Audios", "Share App"};
        assertEquals(names.length, tiles.getAdapter().getItemCount());
        // Scrolls to each tile before reading it, because a tile off screen has no view holder.
        for (int i = 0; i < names.length; i++) {
            tiles.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(names[i], text(tiles, i, R.id.titlee));
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.donate).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.eventLayout).getVisibility());
        // Starting the home screen stores the PIN under CredPin, and the PIN dialog checks entries
        // against it.
        assertEquals("4321", prefs.getString("CredPin", null));
    }

    @Test
    public void everyFifthHeadingTapAsksPinWrongPinToastsRightPinMakesSuperUser() {
        Splash home = startHome();
        View heading = home.findViewById(R.id.heading);
        // Four taps show no dialog; the fifth opens the PIN dialog, and the count starts again
        // afterwards.
        for (int i = 0; i < 4; i++) heading.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        heading.performClick();
        enterPin("1111");
        assertEquals("Wrong pin.\uD83D\uDC4E", ShadowToast.getTextOfLatestToast());
        // A default of true proves the key was written as false, not merely left unset.
        assertFalse(prefs.getBoolean("superUser", true));

        // Clears the recorded dialog so the null check after four more taps only sees new dialogs.
        ShadowDialog.reset();
        for (int i = 0; i < 4; i++) heading.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        heading.performClick();
        enterPin("4321");
        assertTrue(prefs.getBoolean("superUser", false));
    }

    private void enterPin(String pin) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The PIN EditText is the first child of the dialog's custom view container.
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncEmptiesRecordingsAndReopensHome() {
        db.insertKirtanRecords(new KirtanObject("12-07-2021__04:30-am", "Ragi Jatha A", "i",
                "12-07-2021", "http://127.0.0.1/a.mp3", "", ""));
        Splash home = startHome();
        assertEquals(1, db.getKirtanRecordings(null).size());
        // Sync empties the recordings table, starts a new Splash and finishes the current one.
        home.findViewById(R.id.sync).performClick();
        assertEquals(0, db.getKirtanRecordings(null).size());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void shareTileOpensChooserWithAppText() {
        Splash home = startHome();
        RecyclerView tiles = home.findViewById(R.id.recyclerView);
        // Share is the sixth tile, at position 5; scrolling makes sure its holder exists.
        tiles.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        tiles.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.layout).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Harmandir Sahib Kirtan Recordings"));
    }

    @Test
    public void donateOpensDonateServerWhichOpensDonationPage() {
        Splash home = startHome();
        home.findViewById(R.id.donate).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DonateServer.class.getName(), next.getComponent().getClassName());
        DonateServer donate = Robolectric.buildActivity(DonateServer.class, next).setup().get();
        donate.findViewById(R.id.donateButton).performClick();
        Intent page = shadowOf(donate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page address comes from the donate_url string resource.
        assertEquals(donate.getString(R.string.donate_url), page.getDataString());
    }

    @Test
    public void notificationsListNewestFirstSkipBadEntriesAndOpenTheirSection() {
        db.insertNotification("RagiWise", "[{\"image\":\"i\",\"message\":\"m1\",\"title\":\"t1\"}]");
        // This entry has no title; since only two rows are listed, such an entry is left out.
        db.insertNotification("General", "[{\"image\":\"i\",\"message\":\"m2\"}]");
        db.insertNotification("LiveKirtan", "[{\"image\":\"i\",\"message\":\"m3\",\"title\":\"t3\"}]");
        Splash home = startHome();
        home.findViewById(R.id.viewNotifications).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        ListNotifications list = Robolectric.buildActivity(ListNotifications.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Newest first: LiveKirtan, inserted last, is row 1) and RagiWise is row 2).
        assertEquals("1)", text(rows, 0, R.id.index));
        assertEquals("Type: LiveKirtan Notification", text(rows, 0, R.id.type));
        assertEquals("t3", text(rows, 0, R.id.title));
        assertEquals("m3", text(rows, 0, R.id.description));
        assertEquals("2)", text(rows, 1, R.id.index));
        assertEquals("t1", text(rows, 1, R.id.title));

        // A LiveKirtan row opens SecondGridSection with the extra that asks for live playback; a
        // RagiWise row opens RagiActivityNew.
        row(rows, 0, R.id.layout).performClick();
        Intent live = shadowOf(list).getNextStartedActivity();
        assertEquals(SecondGridSection.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getBooleanExtra("playLiveKirtanClickedFromNotficaction", false));
        row(rows, 1, R.id.layout).performClick();
        assertEquals(RagiActivityNew.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    // An Event Notification row opens the home screen; a row of another function opens nothing.
    @Test
    public void eventRowOpensHomeOtherFunctionRowOpensNothing() {
        db.insertNotification("Event Notification", "[{\"image\":\"i\",\"message\":\"m1\",\"title\":\"t1\"}]");
        db.insertNotification("Clear App Data", "[{\"image\":\"i\",\"message\":\"m2\",\"title\":\"t2\"}]");
        ListNotifications list = Robolectric.buildActivity(ListNotifications.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Row 0 is the newest, Clear App Data, and starts nothing.
        row(rows, 0, R.id.layout).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        row(rows, 1, R.id.layout).performClick();
        Intent home = shadowOf(list).getNextStartedActivity();
        assertEquals(Splash.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP brings back an existing home screen and removes the activities above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A second tap on the same row still starts nothing.
        row(rows, 0, R.id.layout).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
