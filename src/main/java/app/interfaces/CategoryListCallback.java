package app.interfaces;

import java.util.ArrayList;

import app.items.Category;

/** Result of a categories request: status "1" = answer read; code/message from the server. */
public interface CategoryListCallback {
    void onStart();

    void onComplete(String status, String code, String message, ArrayList<Category> items);
}
