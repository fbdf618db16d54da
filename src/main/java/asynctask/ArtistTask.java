package asynctask;

import org.json.JSONException;
import org.json.JSONObject;

import interfaces.ArtistLoadListener;
import items.Artist;
import okhttp3.RequestBody;

/** Posts an artists (or home collection) request and hands the rows to the callback on the main thread. */
public class ArtistTask extends ListTask<Artist> {

    private final ArtistLoadListener callback;

    public ArtistTask(ArtistLoadListener callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Artist read(JSONObject row) throws JSONException {
        return new Artist(row.getString("id"), row.getString("name"));
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        callback.onEnd(ok ? "1" : "0", code, message, items);
    }
}
