/*
 * One server playlist row, holding its id and display name. It is Serializable so it can be passed
 * as an intent extra.
 */
package items;

import java.io.Serializable;

/** A server playlist row. */
public class Playlist implements Serializable {

    private final String id;
    private final String name;

    public Playlist(String id, String name) {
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
