package items;

import java.io.Serializable;

/** One search hit; type is "song", "album", "artist" or "category". */
public class SearchResult implements Serializable {

    private final String name;
    private final String type;

    public SearchResult(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
