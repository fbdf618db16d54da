package items;

import java.io.Serializable;

/** A server playlist row. */
public class Playlist implements Serializable {

    private final String id;
    private final String name;
    private final String image;

    public Playlist(String id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
