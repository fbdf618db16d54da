/*
 * Holds a category's id and name, both fixed at construction; being Serializable, a Category can
 * be put whole into an Intent extra or Bundle.
 */
package app.items;

import java.io.Serializable;

/** A category row of the categories list. */
public class Category implements Serializable {

    private final String id;
    private final String name;

    public Category(String id, String name) {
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
