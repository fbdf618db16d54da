package interfaces;

import java.util.ArrayList;

import items.Playlist;

/** Result of a server-playlists request: status "1" = answer read; code/message from the server. */
public interface PlaylistCallback {
    void onStart();

    void onPlaylistResult(String status, String code, String message, ArrayList<Playlist> items);
}
