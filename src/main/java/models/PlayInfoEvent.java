package models;

import java.io.Serializable;

/** Now-playing info posted on the bus (all empty = nothing playing). */
public class PlayInfoEvent implements Serializable {

    private final String title;
    private final String artist;
    private final String image;
    private final String url;

    public PlayInfoEvent(String title, String artist, String image, String url) {
        this.title = title;
        this.artist = artist;
        this.image = image;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
