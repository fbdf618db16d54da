package tasks;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import asynctask.ApiTask;
import items.EqualizerChangedEvent;
import listeners.AlbumsCallback;
import okhttp3.RequestBody;

/** Posts an albums (or home collection) request and hands the rows to the callback on the main thread. */
public class AlbumsFetchTask extends AsyncTask<String, Void, Boolean> {

    private final AlbumsCallback callback;
    private final RequestBody body;
    private final ArrayList<EqualizerChangedEvent> items = new ArrayList<>();
    private String code = "", message = "";

    public AlbumsFetchTask(AlbumsCallback callback, RequestBody body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            JSONObject answer = ApiTask.fetch(urls[0], body);
            JSONArray rows = ApiTask.rows(answer);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                items.add(new EqualizerChangedEvent(row.getString("id"), row.getString("name"),
                        row.optString("image")));
            }
            code = answer.optString("code");
            message = answer.optString("message");
            return true;
        } catch (JSONException e) {
            items.clear();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        callback.onEnd(ok ? "1" : "0", code, message, items);
    }
}
