/*
 * Carries one station's data in public fields with no behaviour. In the code shown, Utils.Play
 * reads Name and StreamUrl, and the adapter reads Name and IconUrl.
 */
package net.norlato.radiodroid2.data;

/**
 * One live station as FragmentStations builds it from a KirtanObject2.
 */
public class DataRadioStation {
    public String Name;
    public String StreamUrl;
    public String ChangeUuid;
    public String StationUuid;
    public int Votes;
    public String HomePageUrl;
    public String TagsAll;
    public String Country;
    public String State;
    public String IconUrl;
    public String Language;
    public int ClickCount;
    public int ClickTrend;
    public int Bitrate;
    public String Codec;
    public boolean Working;
}
