package asynctask;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.helpers.ApiClient;
import okhttp3.RequestBody;

/**
 * Base of the list tasks: posts the body to the url and reads each row of the answer's data into
 * an item, keeping the answer's code and message. The task succeeds when the answer was read; with
 * no answer or an unreadable one it fails and holds no items. An answer whose data is not a list
 * (as a -1 or -2 answer) gives no items.
 */
public abstract class ListTask<T> extends AsyncTask<String, Void, Boolean> {

    private final RequestBody body;
    protected final ArrayList<T> items = new ArrayList<>();
    protected String code = "", message = "";

    protected ListTask(RequestBody body) {
        this.body = body;
    }

    /** The item of one row of the answer's data. */
    protected abstract T read(JSONObject row) throws JSONException;

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            String text = ApiClient.post(urls[0], body);
            if (text == null) {
                throw new JSONException("no answer from " + urls[0]);
            }
            JSONObject answer = new JSONObject(text);
            JSONArray rows = answer.optJSONArray("data");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                items.add(read(rows.getJSONObject(i)));
            }
            code = answer.optString("code");
            message = answer.optString("message");
            return true;
        } catch (JSONException e) {
            items.clear();
            return false;
        }
    }
}
