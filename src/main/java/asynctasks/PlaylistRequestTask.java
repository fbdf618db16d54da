package asynctasks;

import org.json.JSONException;
import org.json.JSONObject;

import asynctask.ListTask;
import interfaces.PlaylistCallback;
import items.Playlist;
import okhttp3.RequestBody;

/** Posts a server-playlists (or home collection) request and hands the rows to the callback on the main thread. */
public class PlaylistRequestTask extends ListTask<Playlist> {

    private final PlaylistCallback callback;

    public PlaylistRequestTask(PlaylistCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Playlist read(JSONObject row) throws JSONException {
        return new Playlist(row.getString("id"), row.getString("name"));
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        callback.onPlaylistResult(ok ? "1" : "0", code, message, items);
    }
}
