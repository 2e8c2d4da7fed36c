/*
 * Plain holder for one audio entry: a name and an image string, plus the audio's own name and
 * link, all kept as strings.
 */
package net.norlato.radiodroid2.OrissaApp;

public class RagiShabad
{
    public String ragiName;
    public String ragiImage;
    public String audioName;
    public String audioLink;

    /**
     * Assigns all four fields as given, with no check or default, so nulls pass straight through.
     */
    public RagiShabad(String ragiName, String ragiImage, String audioName, String audioLink) {
        this.ragiName = ragiName;
        this.ragiImage = ragiImage;
        this.audioName = audioName;
        this.audioLink = audioLink;
    }


    /**
     * Leaves every field null until a setter runs; the fields are public, so they can also be set
     * directly.
     */
    public RagiShabad() {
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

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioLink() {
        return audioLink;
    }

    public void setAudioLink(String audioLink) {
        this.audioLink = audioLink;
    }
}
