package items;

import java.io.Serializable;
import java.util.ArrayList;

/** A local playlist row (id, name); also the bus event posted when the play queue is replaced. */
public class PlayRequestEvent implements Serializable {

    private final String id;
    private final String name;

    /** songs: not kept (every caller passes null). */
    public PlayRequestEvent(String id, String name, ArrayList<Song> songs) {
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
