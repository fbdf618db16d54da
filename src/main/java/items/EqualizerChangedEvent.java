package items;

import java.io.Serializable;

/** An album row; also the sticky bus event that tells the song lists the player's state changed. */
public class EqualizerChangedEvent implements Serializable {

    private final String id;
    private final String name;
    private final String image;

    public EqualizerChangedEvent(String id, String name, String image) {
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
