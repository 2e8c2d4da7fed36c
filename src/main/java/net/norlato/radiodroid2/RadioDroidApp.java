package net.norlato.radiodroid2;

import android.app.Application;

import net.norlato.radiodroid2.livekirtan.manager.PlaylistManager;

/**
 * The manifest's Application. Creates the shared helpers once, in onCreate.
 */
public class RadioDroidApp extends Application {
    private static PlaylistManager playlistManager;
    /**
     * The live station player while it runs. downloaded.MainActivity clears it with
     * setService(null) when it closes.
     */
    private static PlayerService service;

    /**
     * Handed to Utils.Play by FragmentStations. Nothing reads it: MediaPlayer fetches the stream
     * itself, so a plain object is all the call needs.
     */
    private Object httpClient;
    private HistoryManager historyManager;
    private FavouriteManager favouriteManager;

    @Override
    public void onCreate() {
        super.onCreate();
        playlistManager = new PlaylistManager();
        httpClient = new Object();
        historyManager = new HistoryManager();
        favouriteManager = new FavouriteManager();
    }

    public Object getHttpClient() {
        return httpClient;
    }

    public HistoryManager getHistoryManager() {
        return historyManager;
    }

    public FavouriteManager getFavouriteManager() {
        return favouriteManager;
    }

    public static PlaylistManager getPlaylistManager() {
        return playlistManager;
    }

    public static void setService(PlayerService playerService) {
        service = playerService;
    }

    public static PlayerService getService() {
        return service;
    }
}
