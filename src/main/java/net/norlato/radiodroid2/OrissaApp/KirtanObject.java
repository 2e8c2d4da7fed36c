/*
 * Holds one kirtan recording's fields as strings. The fields are filled either by the
 * seven-argument constructor or, when read from a Firebase DataSnapshot, through the no-argument
 * constructor and setters. The file name it reports is built from the singer name and date rather
 * than read from the stored field.
 */
package net.norlato.radiodroid2.OrissaApp;

public class KirtanObject {
    String uid;
    String ragiName;
    String ragiImage;
    String date;
    String audioLink;
    String completeName;
    String shortName;

    public void setCompleteName(String completeName) {
        this.completeName = completeName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    /**
     * Ignores the completeName field and rebuilds the name on each call, so ragiName "X" and date
     * "Y" give "X_Y.mp3"; a null part becomes the text "null".
     */
    public String getCompleteName() {
        return  ragiName + "_" + getDate() + ".mp3";
    }
    public void setCompleteName(){
        this.completeName = ragiName + "_" + getDate() + ".mp3";
    }

    public KirtanObject(String uid, String ragiName, String ragiImage, String date, String audioLink, String completeName, String shortName) {
        this.uid = uid;
        this.ragiName = ragiName;
        this.ragiImage = ragiImage;
        this.date = date;
        this.audioLink = audioLink;
        this.completeName = completeName;
        this.shortName = shortName;
    }

    /**
     * Firebase's getValue(KirtanObject.class) needs this empty constructor to create the object
     * before it fills the fields.
     */
    public KirtanObject() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRagiName() {
        return ragiName;
    }

    public void setRagiName(String ragiName) {
        this.ragiName = ragiName;
    }

    public String getRagiImage() {
        return ragiImage;
    }

    public void setRagiImage(String ragiImage) {
        this.ragiImage = ragiImage;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAudioLink() {
        return audioLink;
    }

    public void setAudioLink(String audioLink) {
        this.audioLink = audioLink;
    }
}
