package models;

import java.io.Serializable;

/** Now-playing info posted on the bus (all empty = nothing playing). */
public class PlayInfoEvent implements Serializable {

    private final String title;
    private final String artist;

    /** image and url: not kept (nothing reads them). */
    public PlayInfoEvent(String title, String artist, String image, String url) {
        this.title = title;
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }
}
