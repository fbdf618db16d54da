package items;

import java.io.Serializable;

/** One song (server, downloaded or device file); the item the play queue and the song lists hold. */
public class Song implements Serializable {

    private final String id;
    private final String artist;
    private String url;
    private final String image;
    private final String title;
    private final String description;
    private final String duration;
    private final String views;
    private final String downloads;

    /** totalRate and isFavourite: not kept (nothing reads them). */
    public Song(String id, String artist, String url, String image, String title, String description,
                String duration, String totalRate, String views, String downloads, boolean isFavourite) {
        this.id = id;
        this.artist = artist;
        this.url = url;
        this.image = image;
        this.title = title;
        this.description = description;
        this.duration = duration;
        this.views = views;
        this.downloads = downloads;
    }

    public String getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    /** The address to play: the server URL, or the local file once {@link #setFilePath} was called. */
    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }

    /** Points the song at its downloaded file, which is then what plays. */
    public void setFilePath(String filePath) {
        this.url = filePath;
    }
}
