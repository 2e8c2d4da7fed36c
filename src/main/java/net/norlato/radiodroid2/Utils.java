package net.norlato.radiodroid2;

import android.content.Context;
import android.content.Intent;

import net.norlato.radiodroid2.data.DataRadioStation;

public class Utils {

    /**
     * Starts PlayerService on the station's stream URL and remembers the station's name for the
     * player view. May be called off the main thread (FragmentStations' auto-play does).
     */
    public static void Play(Object httpClient, DataRadioStation station, Context context) {
        PlayerServiceUtil.stationName = station.Name;
        Intent intent = new Intent(context, PlayerService.class);
        intent.putExtra(PlayerService.EXTRA_URL, station.StreamUrl);
        context.startService(intent);
    }
}
