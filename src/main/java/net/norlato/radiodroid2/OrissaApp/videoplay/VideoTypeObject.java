/*
 * Holds one video entry as read from the database: image, ragiName, title, type, videoUrl and an
 * int idb. Firebase's DataSnapshot.getValue(VideoTypeObject.class) fills it through the empty
 * constructor and the matching public fields or accessors.
 */
package net.norlato.radiodroid2.OrissaApp.videoplay;

public class VideoTypeObject {
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRagiName() {
        return ragiName;
    }

    public void setRagiName(String ragiName) {
        this.ragiName = ragiName;
    }

    /**
     * Firebase maps database keys to these names, so renaming a field or its getter or setter
     * changes which key it reads.
     */
    public String image,ragiName,title,type,videoUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getIdb() {
        return idb;
    }

    public void setIdb(int idb) {
        this.idb = idb;
    }

    int idb;
    /**
     * Firebase needs this no-argument constructor to build instances during deserialization.
     */
    public VideoTypeObject(){ }
    public VideoTypeObject(String image, String ragiName, String title,String type,String videoUrl,int idb)
    {
        this.image=image;
        this.ragiName=ragiName;
        this.title=title;
        this.type=type;
        this.videoUrl=videoUrl;
        this.idb=idb;
    }
}
