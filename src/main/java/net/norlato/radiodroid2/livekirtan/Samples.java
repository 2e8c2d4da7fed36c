package net.norlato.radiodroid2.livekirtan;

import java.util.List;

import net.norlato.radiodroid2.RadioDroidApp;

/**
 * Hands a list of audio items to the app's playlist manager, from which AudioPlayerActivity plays.
 */
public class Samples {

    public static void provideMeAudioSamples(List<Sample> samples) {
        RadioDroidApp.getPlaylistManager().addSamples(samples);
    }

    /**
     * One playable item: the title shown, the stream URL and the image URL.
     */
    public static class Sample {
        private String title;
        private String mediaUrl;
        private String artworkUrl;

        public Sample(String title, String mediaUrl, String artworkUrl) {
            this.title = title;
            this.mediaUrl = mediaUrl;
            this.artworkUrl = artworkUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }

        public String getArtworkUrl() {
            return artworkUrl;
        }
    }
}
