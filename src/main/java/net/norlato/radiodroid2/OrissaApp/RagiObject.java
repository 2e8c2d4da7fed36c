/*
 * Plain holder pairing a name with an image string, filled either through the two-argument
 * constructor or through the setters after the empty one.
 */
package net.norlato.radiodroid2.OrissaApp;

public class RagiObject {
    String ragiName;
    String ragiImage;

    public RagiObject()
    {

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

    public RagiObject(String ragiName, String ragiImage) {
        this.ragiName = ragiName;
        this.ragiImage = ragiImage;
    }
}
