package net.norlato.radiodroid2.OrissaApp.videoplay;

/**
 * One child of kirtanRecordings/videos/categories: the category name and its image URL. The
 * database fills the fields through the no-argument constructor.
 */
public class CategoryGK {
    String value;
    String img;

    public String getValue() {
        return value;
    }

    public String getImg() {
        return img;
    }
}
