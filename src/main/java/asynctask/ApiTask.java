package asynctask;

import org.json.JSONException;
import org.json.JSONObject;

import interfaces.SongListCallback;
import items.Song;
import okhttp3.RequestBody;

/**
 * Posts a song-list request (latest, recently played, a collection's or a banner's songs, songs by
 * category, album, artist or playlist) and hands the songs to the callback on the main thread.
 */
public class ApiTask extends ListTask<Song> {

    private final SongListCallback callback;

    public ApiTask(SongListCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Song read(JSONObject row) throws JSONException {
        return new Song(row.getString("id"), row.optString("artist_name"), row.getString("url"),
                row.optString("image"), row.getString("title"), row.optString("description"),
                row.optString("duration"), "0", row.optString("views", "0"),
                row.optString("downloads", "0"), false);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        callback.onEnd(ok ? "1" : "0", code, message, items);
    }
}
