package net.norlato.radiodroid2;

public class PlayerServiceUtil {
    /**
     * Name of the station last handed to Utils.Play, shown in ActivityMain's player view.
     */
    static String stationName;

    /**
     * False when no service is kept, including after downloaded.MainActivity cleared it.
     */
    public static boolean isPlaying() {
        PlayerService service = RadioDroidApp.getService();
        return service != null && service.isPlaying();
    }
}
