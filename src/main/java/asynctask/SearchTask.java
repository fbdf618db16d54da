package asynctask;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import interfaces.SearchCallback;
import items.SearchResult;
import okhttp3.RequestBody;

/** Posts a search request and hands the results (songs, albums, artists, categories) to the callback. */
public class SearchTask extends AsyncTask<String, Void, Boolean> {

    private final SearchCallback callback;
    private final RequestBody body;
    private final ArrayList<SearchResult> results = new ArrayList<>();

    public SearchTask(SearchCallback callback, RequestBody body) {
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
            JSONArray rows = ApiTask.rows(ApiTask.fetch(urls[0], body));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                results.add(new SearchResult(row.getString("id"), row.getString("name"), row.getString("type"),
                        row.optString("image")));
            }
            return true;
        } catch (JSONException e) {
            results.clear();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        callback.onResult(ok ? "1" : "0", results);
    }
}
