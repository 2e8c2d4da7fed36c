/*
 * Plays one audio track from a queue copied out of KirtanActivity.PLAY_QUEUE, with a Glide-loaded
 * cover image, elapsed and total time labels and a seek bar. onCreate reads the index and extras,
 * fills filesQueue, binds the views and starts asynchronous preparation. onPrepared then starts
 * playback, requests audio focus and starts a runnable that redraws the seek bar and labels by
 * reposting itself through handler. The status field, written only through setStatus, is shared by
 * the play button, play, pause, and the audio-focus and phone-call listeners, which pause on
 * interruptions and set their own flags so they resume only what they paused. onDestroy undoes
 * each registration made while the activity was running.
 */
package net.norlato.radiodroid2.OrissaApp.downloaded;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.joooonho.SelectableRoundedImageView;

import java.io.IOException;
import java.util.ArrayList;

import net.norlato.radiodroid2.OrissaApp.KirtanActivity;
import net.norlato.radiodroid2.R;
import net.norlato.radiodroid2.RadioDroidApp;

/**
 * Plays one entry of KirtanActivity.PLAY_QUEUE, chosen by index. Moving forward or back does not switch
 * tracks in place; it starts a fresh MainActivity with the new index and finishes this one.
 */
public class MainActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnPreparedListener {

    private String TAG = "Em";
    private static final String BASE_URL_PATHS = "https://media-host.example/pathhs/";
    private String AUDIO_URL = "https://media-host.example/pathhs/sukhmani_sahib_part_two.mp3";
    /**
     * Holds PLAYING, PAUSED or STOPPED. As an int field it starts at 0, which equals PAUSED, until
     * setStatus changes it.
     */
    int status;
    public static final int PLAYING = 1;
    public static final int PAUSED = 0;
    /**
     * Set only when a focus loss paused playback that was running. AUDIOFOCUS_GAIN resumes only
     * while this is true, so a track the user paused stays paused.
     */
    private boolean musicPuasedBecauseOfFocusLoss = false;
    /**
     * Set only when a ringing or off-hook call paused running playback; the idle state resumes
     * playback and clears it.
     */
    private boolean musicPausedBecauseOfCall = false;
    private PhoneStateListener phoneStateListener;
    private AudioManager mAudioManager;

    TextView gtp, totalTimeTextView, currentTimeTextView;
    ImageButton backward, forward, play;
    SelectableRoundedImageView icon;
    SeekBar seekBar;
    String urlOfImage;
    MediaPlayer playerMedia;

    LinearLayout layoutMedia;
    ProgressBar progressBar;

    private RequestManager glide;
    /**
     * These two values are written only into mCurrentState by the media controller callback, not
     * into status.
     */
    private static final int STATE_PAUSED = 0;
    private static final int STATE_PLAYING = 1;
    /**
     * Captures the base name and the extension of names ending in .mp3 or .flac; for example
     * "track.mp3" gives the groups "track" and "mp3".
     */
    public static final String FILE_PATTERN = "(.*)\\.(mp3|flac)$";
    /**
     * Audio links in PLAY_QUEUE order. queueDirectory appends rather than replaces, so it must run
     * once per instance to keep the indexes aligned.
     */
    public ArrayList<String> filesQueue = new ArrayList<>();
    /**
     * In this state play() does not toggle the player; it rebuilds it through playQueue.
     */
    public static final int STOPPED = -1;
    /**
     * Index into both filesQueue and KirtanActivity.PLAY_QUEUE. The two stay aligned because
     * queueDirectory copies PLAY_QUEUE in order.
     */
    public int currentlyPlaying = 0;

    /**
     * Receives ACTION_AUDIO_BECOMING_NOISY once initNoisyReceiver registers it. It pauses the
     * player directly, leaving status and the play button icon unchanged.
     */
    private BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Pause the playback
            if (playerMedia != null) {
                if (playerMedia.isPlaying()) {
                    playerMedia.pause();
                }
            }
        }
    };

    /**
     * The order matters: queueDirectory must fill filesQueue and initMediaComponents must bind
     * progressBar before initializeMediaPlayer reads them. mAudioManager must also be set before
     * onPrepared can run, because it requests focus there.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen mode hides the status bar while the player is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.nikka_main_media);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        // Tints the overflow icon with the same black as the title so the toolbar stays uniform.
        toolbar.getOverflowIcon().setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The forward and back buttons build this extra as ragi name, an underscore, the date and
        // ".mp3".
        setTitle(getIntent().getStringExtra("NAME_FILE"));

        String fileName = getIntent().getStringExtra("NAME_FILE");
        // Without the extra the first entry of the queue is played.
        currentlyPlaying = getIntent().getIntExtra("currentlyPlaying", 0);
        queueDirectory();
        //MEDIA PLAYER
        glide = Glide.with(getApplicationContext());
        Bundle bundle = getIntent().getExtras();
        initMediaComponents();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initializeMediaPlayer();
        phoneState();
        initNoisyReceiver();
        urlOfImage = bundle.getString("ragi_image", "");
        glide.load(urlOfImage).into(icon);
        Log.e(TAG, "onCreate: " + urlOfImage + "NAMEEEEE" + fileName);
        // Runs before preparation finishes so the buttons are already correct on the first frame.
        hideForRew();
    }

    /**
     * Hides forward on the last index and backward on index 0. For a queue of 3 at index 2 only
     * forward is hidden, and a single-entry queue hides both. Buttons are never shown again here,
     * because each navigation creates a new activity with fresh views.
     */
    private void hideForRew() {
        if (currentlyPlaying == filesQueue.size() - 1) {
            forward.setVisibility(View.GONE);
        }
        if (currentlyPlaying == 0) {
            backward.setVisibility(View.GONE);
        }
    }

    /**
     * Paired with unregisterReceiver in onDestroy. Skipping either side makes unregisterReceiver
     * throw or leaves the receiver registered.
     */
    private void initNoisyReceiver() {
        //Pauses playback when headphones are unplugged
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mNoisyReceiver, filter);
    }

    private void initMediaComponents() {
        totalTimeTextView = findViewById(R.id.totalTime);
        currentTimeTextView = findViewById(R.id.currentTime);
        layoutMedia = findViewById(R.id.layoutMedia);
        backward = findViewById(R.id.backward);
        forward = findViewById(R.id.forward);
        play = findViewById(R.id.play);
        icon = findViewById(R.id.icon);
        seekBar = findViewById(R.id.seekBar);
        progressBar = findViewById(R.id.progress);
        // When an earlier preparation failed and left playerMedia null, the button retries it.
        // Otherwise it toggles playback and swaps the icon to show the next action.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerMedia == null) {
                    initializeMediaPlayer();
                } else {
                    if (playerMedia.isPlaying()) {
                        play.setImageResource(R.drawable.playlistcore_ic_play_arrow_black);
                        playerMedia.pause();
                        setStatus(PAUSED);
                    } else {
                        play.setImageResource(R.drawable.playlistcore_ic_pause_black);
                        playerMedia.start();
                        setStatus(PLAYING);
                    }
                }
            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances the index and builds the next activity's extras from PLAY_QUEUE at the
                // new index.
                if (currentlyPlaying < filesQueue.size()) {
                    currentlyPlaying = currentlyPlaying + 1;
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    // The extras mirror the ones this activity reads in onCreate, built from PLAY_QUEUE
                    // at the new index.
                    intent.putExtra("path", KirtanActivity.ENVIRONMENT_PATH + "/" + KirtanActivity.PLAY_QUEUE.get(currentlyPlaying).getCompleteName());
                    intent.putExtra("ragi_image", KirtanActivity.PLAY_QUEUE.get(currentlyPlaying).getRagiImage());
                    intent.putExtra("ragi_name", KirtanActivity.PLAY_QUEUE.get(currentlyPlaying).getRagiName());
                    intent.putExtra("NAME_FILE", KirtanActivity.PLAY_QUEUE.get(currentlyPlaying).getRagiName() + "_" + KirtanActivity.PLAY_QUEUE.get(currentlyPlaying).getDate() + ".mp3");
                    // Starts the next player as a new task rather than on top of this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("currentlyPlaying", currentlyPlaying);
                    // Releasing before startActivity frees the audio here first, so two players
                    // never sound at the same time.
                    release();
                    startActivity(intent);
                    finish();
                }
            }
        });
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lower bound keeps the index at 0 or above before it is decremented.
                if (currentlyPlaying > 0) {
                    currentlyPlaying = currentlyPlaying - 1;
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    intent.putExtra("path", KirtanActivity.ENVIRONMENT_PATH + "/" + KirtanActivity.PLAY_QUEUE.get(currentlyPlaying).getCompleteName());
                    intent.putExtra("ragi_image", KirtanActivity.PLAY_QUEUE.get(currentlyPlaying).getRagiImage());
                    intent.putExtra("ragi_name", KirtanActivity.PLAY_QUEUE.get(currentlyPlaying).getRagiName());
                    intent.putExtra("NAME_FILE", KirtanActivity.PLAY_QUEUE.get(currentlyPlaying).getRagiName() + "_" + KirtanActivity.PLAY_QUEUE.get(currentlyPlaying).getDate() + ".mp3");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("currentlyPlaying", currentlyPlaying);
                    release();
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, each zero-padded to two digits. For
     * 3,725,000 ms, hours = 1; the remainder 125,000 gives 2 minutes; 125,000 % 60,000 = 5,000
     * gives 5 seconds, so the result is "01:02:05". Hours are not wrapped at 24.
     */
    private String getStringOfTime(long millis) {
        StringBuffer buf = new StringBuffer();
        long hours = (millis / (1000 * 60 * 60));
        long minutes = ((millis % (1000 * 60 * 60)) / (1000 * 60));
        long seconds = (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        buf
                .append(String.format("%02d", hours))
                .append(":")
                .append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds));
        return buf.toString();

    }

    /**
     * Any exception, including an empty queue, is caught before the spinner is shown. Nothing
     * plays in that case; a toast shows the error and the play button prepares a new player.
     */
    private void initializeMediaPlayer() {
        try {
            playerMedia = new MediaPlayer();
            // The listener is attached before prepareAsync so the prepared callback cannot be
            // missed.
            playerMedia.setOnPreparedListener(this);
            playerMedia.setDataSource(filesQueue.get(currentlyPlaying));
            // Returns at once and buffers in the background; onPrepared starts playback and hides
            // the spinner shown next.
            playerMedia.prepareAsync();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            playerMedia = null;
            Toast.makeText(getApplicationContext(), "Error: " + e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The refresh runnable is removed before release, so it stops reading the player it would
     * otherwise keep polling every 10 ms.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: called");
        handler.removeCallbacks(runnable);
        release();
        RadioDroidApp.setService(null);
        TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tmgr != null) {
            tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Gives up the focus that playQueue and onPrepared requested, so other apps resume their
        // audio.
        mAudioManager.abandonAudioFocus(this);
        unregisterReceiver(mNoisyReceiver);
        super.onDestroy();
    }

    /**
     * Copies each entry's audio link in order, so an index means the same track in both lists.
     */
    public void queueDirectory() {
        for (int i = 0; i < KirtanActivity.PLAY_QUEUE.size(); i++) {
            filesQueue.add(KirtanActivity.PLAY_QUEUE.get(i).getAudioLink());
        }
    }

    /**
     * Transient and permanent focus loss both pause only running playback and mark the flag. Gain
     * resumes only flagged playback, and only while status is PAUSED. Ducking gain is only logged.
     */
    @Override
    public void onAudioFocusChange(int focusChangeType) {
        //Here we define our behavior once we receive an Audio Focus change
        if (focusChangeType == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            //We were playing but we lost the Audio Focus temporarily
            if (status == PLAYING) {
                Log.e(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
                pause();
                musicPuasedBecauseOfFocusLoss = true;
            }

        } else if (focusChangeType == AudioManager.AUDIOFOCUS_GAIN) {
            //We gained the Audio Focus again after having lost it
            Log.e(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN");
            if (musicPuasedBecauseOfFocusLoss) {
                //If the music has been paused because of an AUDIOFOCUS_LOSS_TRANSIENT then play again
                if (status == PAUSED) {
                    // With status PAUSED, play() starts the player and sets PLAYING.
                    play();
                    musicPuasedBecauseOfFocusLoss = false;
                }
                //Restore full volume
                playerMedia.setVolume(1.0f, 1.0f);
            }

        } else if (focusChangeType == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
            Log.e(TAG, "onAudioFocusChange: AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");

        } else if (focusChangeType == AudioManager.AUDIOFOCUS_LOSS) {
            //We lost Audio Focus for a unpredictable amount of time
            Log.e(TAG, "onAudioFocusChange: AUDIOFOCUS_LOSS");
            if (status == PLAYING) {
                pause();
                musicPuasedBecauseOfFocusLoss = true;
            }
        }
    }

    /**
     * Ringing and off-hook both pause running playback and mark the call flag. Idle calls play(),
     * which starts the player because pause() left status at PAUSED. The listener is removed with
     * LISTEN_NONE in onDestroy.
     */
    private void phoneState() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    Log.e(TAG, "onCallStateChanged: ringing;");
                    //Phone is ringing or in a call
                    if (status == PLAYING) {
                        pause();
                        musicPausedBecauseOfCall = true;
                    }

                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Phone idle. Resume only what the call paused.
                    Log.e(TAG, "onCallStateChanged: idle;");
                    if (musicPausedBecauseOfCall) {
                        play();
                        musicPausedBecauseOfCall = false;
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    //A call is dialing, active or on hold
                    Log.e(TAG, "onCallStateChanged: dialling;");
                    if (status == PLAYING) {
                        pause();
                        musicPausedBecauseOfCall = true;
                    }

                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        //Register the listener with the telephony manager
        TelephonyManager tmgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tmgr != null) {
            // LISTEN_CALL_STATE limits the callbacks to the three call states handled above.
            tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Leaves playerMedia pointing at the released player; only playQueue and initializeMediaPlayer
     * replace it.
     */
    private void release() {
        if (playerMedia != null) {
            playerMedia.release();
        }
    }

    /**
     * Works as a toggle keyed on status: PAUSED starts, PLAYING pauses and STOPPED rebuilds
     * through playQueue. When the player is in the wrong state, the IllegalStateException is
     * swallowed before setStatus runs, so status keeps its old value.
     */
    public void play() {
        switch (status) {
            case PAUSED:
                try {
                    playerMedia.start();
                    setStatus(PLAYING);
                } catch (IllegalStateException ex) {

                }
                break;
            case PLAYING:
                try {
                    playerMedia.pause();
                    setStatus(PAUSED);
                } catch (IllegalStateException ex) {

                }
                break;
            case STOPPED:
                playQueue();
                break;
        }
    }

    /**
     * Unlike play(), this sets PAUSED even when the player threw, and it does not change the play
     * button icon.
     */
    public void pause() {
        try {
            Log.e(TAG, "pause: pause called");
            playerMedia.pause();
        } catch (IllegalStateException ex) {

        }
        setStatus(PAUSED);
    }

    /**
     * The parameter shadows the field, so it is stored through this.status after logging.
     */
    private void setStatus(int status) {
        switch (status) {
            case STOPPED:
                Log.d("PlayerService", "setStatus: Stopped");

                break;
            case PAUSED:
                Log.d("PlayerService", "setStatus: Paused");

                break;
            case PLAYING:
                Log.d("PlayerService", "setStatus: Playing");

                break;
        }
        this.status = status;
    }

    /**
     * Rebuilds the player for the current index and refreshes the image, the title and the button
     * visibility. Audio focus is requested even when the index is out of range. Only an
     * IOException from setDataSource is caught and printed here.
     */
    public void playQueue() {
        if (currentlyPlaying < filesQueue.size()) {
            try {
                release();
                playerMedia = new MediaPlayer();
                playerMedia.setDataSource(filesQueue.get(currentlyPlaying));
                Log.e(TAG, "playQueue: " + currentlyPlaying);
                glide.load(KirtanActivity.PLAY_QUEUE.get(currentlyPlaying).getRagiImage()).into(icon);
                // The title comes from the entry's complete name here, while onCreate uses the
                // NAME_FILE extra.
                setTitle(KirtanActivity.PLAY_QUEUE.get(currentlyPlaying).getCompleteName());
                playerMedia.setOnPreparedListener(this);
                playerMedia.prepareAsync();
                hideForRew();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Audio focus is requested on this path and in onPrepared.
        mAudioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Called once preparation finishes. It starts playback, records PLAYING and requests permanent
     * focus on the music stream, then starts the refresh loop and sizes the seek bar to the
     * duration in milliseconds.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        playerMedia.start();
        setStatus(PLAYING);
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // The direct call draws the first frame now, and the runnable schedules each later frame
        // itself.
        runnable.run();
        seekBar.setMax(playerMedia.getDuration());
        Log.e(TAG, "onPrepared: caled");
        progressBar.setVisibility(View.GONE);
        hideForRew();
    }

    /**
     * Created during construction on the main thread, so the handler posts the runnable to the UI
     * thread, where views may be touched.
     */
    Handler handler = new Handler();
    /**
     * Copies duration and position into the seek bar and labels. A failed getDuration leaves the
     * total at 0, while a failed getCurrentPosition finishes the activity. The loop keeps
     * rescheduling even while playerMedia is null.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (playerMedia != null) {
                int totalDuration = 0;
                try {
                    totalDuration = playerMedia.getDuration();
                    Log.e(TAG, "run: " + totalDuration);
                } catch (Exception e) {

                }
                int currentDuration = 0;
                seekBar.setMax(totalDuration);
                totalTimeTextView.setText(getStringOfTime(totalDuration));
                try {
                    currentDuration = playerMedia.getCurrentPosition();
                } catch (Exception e) {
                    finish();
                }
                seekBar.setProgress(currentDuration);
                currentTimeTextView.setText(getStringOfTime(currentDuration));
                // The listener is replaced on every tick. Only user drags seek, because fromUser
                // is false for the setProgress call above.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (playerMedia != null && fromUser) {
                            playerMedia.seekTo(progress);
                            Log.e(TAG, "onProgressChanged: ");
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

            }
            // A 10 ms delay means about 100 refreshes a second, which stop only when onDestroy
            // removes the callbacks.
            handler.postDelayed(this, 10);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes the player the same way as the back key.
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    //media lib
    private MediaBrowserCompat mMediaBrowserCompat;
    /**
     * Set in onConnected from the media browser's session token.
     */
    private MediaControllerCompat mMediaControllerCompat;
    /**
     * Holds STATE_PLAYING or STATE_PAUSED as reported by the media controller callback.
     */
    private int mCurrentState;


    /**
     * On connection it builds a controller from the session token, registers the state callback,
     * attaches the controller to this activity and asks it to play a raw resource id passed as a
     * string media id. Any failure is shown as a toast.
     */
    private MediaBrowserCompat.ConnectionCallback mMediaBrowserCompatConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {

            try {
                super.onConnected();
                Log.e(TAG, "onConnected: ");
                mMediaControllerCompat = new MediaControllerCompat(MainActivity.this, mMediaBrowserCompat.getSessionToken());
                mMediaControllerCompat.registerCallback(mMediaControllerCompatCallback);
                MediaControllerCompat.setMediaController(MainActivity.this, mMediaControllerCompat);
                getMediaController().getTransportControls()
                        .playFromMediaId(String.valueOf(R.raw.abc), null);
            }
            catch (Exception e){
                Toast.makeText(getApplicationContext(), "Error: "+e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Maps the session's playing and paused states into mCurrentState and ignores all other
     * states. A null state returns early.
     */
    private MediaControllerCompat.Callback mMediaControllerCompatCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            Log.e(TAG, "onPlaybackStateChanged: " );
            if (state == null) {
                return;
            }
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    mCurrentState = STATE_PLAYING;

                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    mCurrentState = STATE_PAUSED;

                    break;
            }
        }
    };


}
