/*
 * Shows the live-station screen: the station list, a search field whose text is sent out as a
 * "KEY" broadcast, and a player bar with a pause/resume button. The button acts on the running
 * PlayerService through RadioDroidApp.getService. The player bar appears only when a
 * "visiblePlayerView" broadcast arrives. The receiver is registered in onCreate and unregistered
 * in onDestroy, so the two calls must stay paired.
 */
package net.norlato.radiodroid2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Live Kirtan: the station list (FragmentStations), a search field above it and, once a station
 * is tapped, a player view below it.
 */
public class ActivityMain extends AppCompatActivity {
    private LinearLayout playerView;
    private TextView playerStationName;
    private Button playerPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_kirtan);

        EditText searchStations = findViewById(R.id.searchStations);
        playerView = findViewById(R.id.playerView);
        playerStationName = findViewById(R.id.playerStationName);
        playerPause = findViewById(R.id.playerPause);

        // Only on a fresh start; after recreation the fragment manager restores the existing
        // FragmentStations, and adding one here again would stack a second list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containerStations, new FragmentStations())
                    .commit();
        }

        // FragmentStations filters its list on each "KEY" broadcast.
        searchStations.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Sent after every edit with the whole current text, not just the change, so the
                // receiver can filter from scratch each time.
                Intent intent = new Intent("KEY");
                intent.putExtra("keywords", s.toString());
                sendBroadcast(intent);
            }
        });

        playerPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerService service = RadioDroidApp.getService();
                // Null before any station has been started or after the service was cleared, so
                // the tap then does nothing.
                if (service == null)
                    return;
                // The label always names the action the next tap will take: Resume after pausing,
                // Pause after resuming.
                if (service.isPlaying()) {
                    service.pause();
                    playerPause.setText(R.string.live_resume);
                } else {
                    service.resume();
                    playerPause.setText(R.string.live_pause);
                }
            }
        });

        // The receiver field is initialised when the activity is constructed, before onCreate, so
        // it is non-null here.
        registerReceiver(playerViewReceiver, new IntentFilter("visiblePlayerView"));
    }

    @Override
    protected void onDestroy() {
        // Must match the registration in onCreate, or the activity leaks the receiver.
        unregisterReceiver(playerViewReceiver);
        super.onDestroy();
    }

    // FragmentStations sends "visiblePlayerView" right after it asks Utils.Play for a station.
    private BroadcastReceiver playerViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the name that Utils.Play stored before the broadcast was sent.
            playerStationName.setText(PlayerServiceUtil.stationName);
            // A newly chosen station starts playing once prepared, so the button is reset to Pause
            // even if the last stream was paused.
            playerPause.setText(R.string.live_pause);
            playerView.setVisibility(View.VISIBLE);
        }
    };
}
