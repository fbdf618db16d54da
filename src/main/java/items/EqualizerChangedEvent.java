package items;

import java.io.Serializable;

/** An album row; also the sticky bus event that tells the song lists the player's state changed. */
public class EqualizerChangedEvent implements Serializable {

    private final String id;
    private final String name;

    public EqualizerChangedEvent(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
