/*
 * Plays one video. onCreate shows the videoName intent extra as a title and loads the url extra
 * into an ExoMedia VideoView, and onPrepared starts playback once the source is ready.
 */
package net.norlato.radiodroid2.OrissaApp;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import net.norlato.radiodroid2.R;

public class VideoView_ extends AppCompatActivity implements OnPreparedListener {
    AppCompatTextView textViewTop;

    public VideoView_() {
    }
    private static final String TAG = "Video";
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_video_view_);
        textViewTop = findViewById(R.id.textViewTop);

            videoView = findViewById(R.id.video_view);
        // The listener is registered before the URI is set, so the prepared callback is in place
        // when loading begins.
        videoView.setOnPreparedListener(this);
            textViewTop.setText(getIntent().getStringExtra("videoName"));
        Log.e(TAG, "onCreate: getting: " +getIntent().getStringExtra("url") );
            videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));

        }


    @Override
    public void onPrepared() {
        // Playback begins only here, after the source has been prepared.
        videoView.start();
    }
}
