package interfaces;

import java.util.ArrayList;

import items.Artist;

/** Result of an artists request: status "1" = answer read; code/message from the server. */
public interface ArtistLoadListener {
    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Artist> items);
}
