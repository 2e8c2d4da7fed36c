package net.norlato.radiodroid2.shabads;

/**
 * One katha recording from kirtanRecordings/shabads. The database fills the fields through the
 * no-argument constructor.
 */
public class NewsObject {
    String title;
    String url;
    int id;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
