package interfaces;

import java.util.ArrayList;

import items.SearchResult;

/** Result of a search request: status "1" = answer read. */
public interface SearchCallback {
    void onStart();

    void onResult(String status, ArrayList<SearchResult> items);
}
