package items;

import java.io.Serializable;

/** One search hit; type is "song", "album", "artist" or "category". */
public class SearchResult implements Serializable {

    private final String id;
    private final String name;
    private final String type;
    private final String image;

    public SearchResult(String id, String name, String type, String image) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }
}
