/*
 * Turns each row of the search answer's data into a SearchResult of its name and type, and reports
 * start and outcome to a SearchCallback.
 */
package asynctask;

import org.json.JSONException;
import org.json.JSONObject;

import interfaces.SearchCallback;
import items.SearchResult;
import okhttp3.RequestBody;

/** Posts a search request and hands the results (songs, albums, artists, categories) to the callback. */
public class SearchTask extends ListTask<SearchResult> {

    private final SearchCallback callback;

    public SearchTask(SearchCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected SearchResult read(JSONObject row) throws JSONException {
        // getString throws on a row missing name or type, which makes ListTask fail the whole task
        // and clear its items.
        return new SearchResult(row.getString("name"), row.getString("type"));
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        // Only the status and items are passed on; the code and message that ListTask keeps are
        // not.
        callback.onResult(ok ? "1" : "0", items);
    }
}
