/*
 * Plays a live stream with one MediaPlayer at a time and registers itself in RadioDroidApp while
 * it runs. onStartCommand releases any old player and prepares a new one asynchronously.
 * onPrepared marks it ready and starts it. pause, resume and isPlaying check the prepared flag
 * first, so calls that arrive before preparation or after a failure have no effect or return
 * false. Nothing can bind to it.
 */
package net.norlato.radiodroid2;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

/**
 * Streams one live station at a time. Each start replaces the current stream with the URL in
 * EXTRA_URL.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener {
    private static final String TAG = "PlayerService";
    public static final String EXTRA_URL = "url";
    private MediaPlayer mediaPlayer;
    /**
     * MediaPlayer refuses pause() and start() until it is prepared.
     */
    private boolean prepared = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RadioDroidApp.setService(this);
        // Stops the old stream and clears prepared, so controls do nothing until the new stream is
        // ready.
        release();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setDataSource(intent.getStringExtra(EXTRA_URL));
            // Returns at once; playback starts later in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Failures are only logged; prepared stays false, so the pause button and isPlaying
            // treat the service as stopped.
            Log.e(TAG, "onStartCommand: cannot play : " + e.toString());
        }
        // If the system kills the service, it is not restarted; the user must pick the station
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
    }

    public boolean isPlaying() {
        // prepared is set only in onPrepared and cleared before mediaPlayer is released, so the
        // check keeps isPlaying away from a null or released player.
        return prepared && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (prepared)
            mediaPlayer.pause();
    }

    public void resume() {
        if (prepared)
            mediaPlayer.start();
    }

    private void release() {
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        RadioDroidApp.setService(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
