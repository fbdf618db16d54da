/*
 * One row of the artists list, holding the artist's id and display name. It is Serializable so it
 * can be passed as an intent extra.
 */
package items;

import java.io.Serializable;

/** An artist row of the artists list. */
public class Artist implements Serializable {

    private final String id;
    private final String name;

    public Artist(String id, String name) {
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
