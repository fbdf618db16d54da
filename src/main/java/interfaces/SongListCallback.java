package interfaces;

import java.util.ArrayList;

import items.Song;

/** Result of a song-list request: status "1" = answer read; code/message from the server. */
public interface SongListCallback {
    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Song> items);
}
