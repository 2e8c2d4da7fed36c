package net.norlato.radiodroid2.livekirtan.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.norlato.radiodroid2.OrissaApp.KirtanActivity;
import net.norlato.radiodroid2.OrissaApp.KirtanObject;
import net.norlato.radiodroid2.OrissaApp.downloaded.MainActivity;
import net.norlato.radiodroid2.RadioDroidApp;
import net.norlato.radiodroid2.livekirtan.Samples;

/**
 * Plays the playlist manager's list from EXTRA_INDEX in the app's player (downloaded.MainActivity),
 * which reads its queue from KirtanActivity.PLAY_QUEUE. This screen only hands over and closes.
 */
public class AudioPlayerActivity extends Activity {
    public static final String EXTRA_INDEX = "EXTRA_INDEX";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        List<Samples.Sample> samples = RadioDroidApp.getPlaylistManager().getSamples();

        // The player streams getAudioLink() and shows getRagiImage(); on next/previous its title
        // is getRagiName() + "_" + getDate() + ".mp3".
        ArrayList<KirtanObject> queue = new ArrayList<>();
        for (int i = 0; i < samples.size(); i++) {
            queue.add(new KirtanObject(null, samples.get(i).getTitle(), samples.get(i).getArtworkUrl(), "", samples.get(i).getMediaUrl(), null, null));
        }
        KirtanActivity.PLAY_QUEUE = queue;

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("currentlyPlaying", index);
        if (index < samples.size()) {
            intent.putExtra("NAME_FILE", samples.get(index).getTitle());
            intent.putExtra("ragi_image", samples.get(index).getArtworkUrl());
        }
        startActivity(intent);
        finish();
    }
}
