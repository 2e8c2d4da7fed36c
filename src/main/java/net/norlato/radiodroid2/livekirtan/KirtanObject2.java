package net.norlato.radiodroid2.livekirtan;

/**
 * One station under KirtanRadiosNewL/radios. The database fills it through
 * getValue(KirtanObject2.class) and Gson from the cached JSON; both use the fields and the
 * implicit no-argument constructor.
 */
public class KirtanObject2 {
    public String name;
    public String url;
    public String tags;
    public String country;
    public String state;
    public String thumbnail;
    public String language;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getTags() {
        return tags;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLanguage() {
        return language;
    }
}
