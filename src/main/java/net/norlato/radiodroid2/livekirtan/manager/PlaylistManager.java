package net.norlato.radiodroid2.livekirtan.manager;

import java.util.ArrayList;
import java.util.List;

import net.norlato.radiodroid2.livekirtan.Samples;

/**
 * Holds the list the audio player plays. RadioDroidApp keeps one instance; callers reset() it
 * before handing over a new list through Samples.provideMeAudioSamples.
 */
public class PlaylistManager {
    private ArrayList<Samples.Sample> samples = new ArrayList<>();

    public void reset() {
        samples.clear();
    }

    public void addSamples(List<Samples.Sample> newSamples) {
        samples.addAll(newSamples);
    }

    public List<Samples.Sample> getSamples() {
        return samples;
    }
}
