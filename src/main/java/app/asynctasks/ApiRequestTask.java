package app.asynctasks;

import org.json.JSONException;
import org.json.JSONObject;

import app.interfaces.CategoryListCallback;
import app.items.Category;
import asynctask.ListTask;
import okhttp3.RequestBody;

/** Posts a categories (or home collection) request and hands the rows to the callback on the main thread. */
public class ApiRequestTask extends ListTask<Category> {

    private final CategoryListCallback callback;

    public ApiRequestTask(CategoryListCallback callback, RequestBody body) {
        super(body);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Category read(JSONObject row) throws JSONException {
        return new Category(row.getString("id"), row.getString("name"));
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        callback.onComplete(ok ? "1" : "0", code, message, items);
    }
}
