package net.norlato.radiodroid2;

/**
 * Created once by RadioDroidApp; FragmentStations only holds it.
 */
public class FavouriteManager {
}
