package asynctask;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import interfaces.ArtistLoadListener;
import items.Artist;
import okhttp3.RequestBody;

/** Posts an artists (or home collection) request and hands the rows to the callback on the main thread. */
public class ArtistTask extends AsyncTask<String, Void, Boolean> {

    private final ArtistLoadListener callback;
    private final RequestBody body;
    private final ArrayList<Artist> items = new ArrayList<>();
    private String code = "", message = "";

    public ArtistTask(ArtistLoadListener callback, RequestBody body) {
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
                items.add(new Artist(row.getString("id"), row.getString("name"), row.optString("image")));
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
