package items;

import java.io.Serializable;
import java.util.ArrayList;

/** A local playlist row (id, name, its songs); also the bus event posted when the play queue is replaced. */
public class PlayRequestEvent implements Serializable {

    private final String id;
    private final String name;
    private final ArrayList<Song> songs;

    public PlayRequestEvent(String id, String name, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
