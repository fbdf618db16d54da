package tasks;

import org.json.JSONException;
import org.json.JSONObject;

import asynctask.ListTask;
import items.EqualizerChangedEvent;
import listeners.AlbumsCallback;
import okhttp3.RequestBody;

/** Posts an albums (or home collection) request and hands the rows to the callback on the main thread. */
public class AlbumsFetchTask extends ListTask<EqualizerChangedEvent> {

    private final AlbumsCallback callback;

    public AlbumsFetchTask(AlbumsCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected EqualizerChangedEvent read(JSONObject row) throws JSONException {
        return new EqualizerChangedEvent(row.getString("id"), row.getString("name"));
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        callback.onEnd(ok ? "1" : "0", code, message, items);
    }
}
