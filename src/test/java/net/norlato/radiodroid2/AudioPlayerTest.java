/*
 * Checks that AudioPlayerActivity hands a tapped row over to the MainActivity player, and how that
 * player behaves under Robolectric. Three samples go into the app-wide playlist manager, and the
 * hand-over activity opens at index 1. The player it starts is built and idled. The test then
 * drives audio focus, a phone call and the play and forward buttons, reading the shadow media
 * player's state after each step and taking each new player from the last activity's started
 * intents.
 */
package net.norlato.radiodroid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import net.norlato.radiodroid2.OrissaApp.downloaded.MainActivity;
import net.norlato.radiodroid2.livekirtan.Samples;
import net.norlato.radiodroid2.livekirtan.audio.AudioPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The audio player plays the handed list from EXTRA_INDEX, and next moves on. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * Builds the given intent through the whole activity lifecycle, then runs the main looper so
     * posted work, such as the preparation callback that fills the total time, finishes before any
     * view is read.
     */
    private MainActivity player(Intent intent) {
        MainActivity player = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void playsTappedRowThenNext() {
        String[] titles = {"Anand Sahib", "Kirtan Sohila", "Sodar Rehras"};
        for (int i = 0; i < titles.length; i++) {
            // Each stream gets its own length (1, 2, 3 minutes), so the total time shows which one plays.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(60000 * (i + 1), 0));
        }
        // The playlist manager is shared across the app, so it is emptied first; otherwise rows
        // left from another test would shift what index 1 means.
        RadioDroidApp.getPlaylistManager().reset();
        Samples.provideMeAudioSamples(Arrays.asList(
                new Samples.Sample(titles[0], "http://127.0.0.1:1/0.mp3", "http://127.0.0.1:1/i.png"),
                new Samples.Sample(titles[1], "http://127.0.0.1:1/1.mp3", "http://127.0.0.1:1/i.png"),
                new Samples.Sample(titles[2], "http://127.0.0.1:1/2.mp3", "http://127.0.0.1:1/i.png")));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerActivity.class).putExtra("EXTRA_INDEX", 1);
        AudioPlayerActivity handOver = Robolectric.buildActivity(AudioPlayerActivity.class, open).setup().get();
        // The hand-over activity does not play anything itself: it starts the player, and the
        // intent it started is what the player is built from.
        MainActivity player = player(shadowOf(handOver).getNextStartedActivity());
        assertEquals("Kirtan Sohila", player.getTitle().toString());
        // Index 1 has a two-minute stream, so 120000 ms shows as 00:02:00, proving the tapped row
        // and not row 0 was prepared.
        assertEquals("00:02:00", ((TextView) player.findViewById(R.id.totalTime)).getText().toString());

        // Started in onPrepared, it holds audio focus and a focus loss pauses it.
        MediaPlayer media = ReflectionHelpers.getField(player, "playerMedia");
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // The player registered itself as the focus listener, which is why calling
        // onAudioFocusChange directly stands in for the system here.
        assertSame(player, shadowOf(audio).getLastAudioFocusRequest().listener);
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(media.isPlaying());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(media.isPlaying());
        // Paused by the user, it stays paused when a call ends.
        player.findViewById(R.id.play).performClick();
        TelephonyManager phone = (TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing then idle is a call that came in and ended; the player must remember that the
        // user had paused before the call and not resume.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(media.isPlaying());

        player.findViewById(R.id.forward).performClick();
        // Forward starts a new player activity for the next index rather than switching the stream
        // inside the current one.
        MainActivity next = player(shadowOf(player).getNextStartedActivity());
        assertTrue(next.getTitle().toString().startsWith("Sodar Rehras"));
        // The third stream lasts 180000 ms, shown as 00:03:00; startsWith allows extra text after
        // the title.
        assertEquals("00:03:00", ((TextView) next.findViewById(R.id.totalTime)).getText().toString());
    }
}
