package asynctask;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.helpers.ApiClient;
import interfaces.SongListCallback;
import items.Song;
import okhttp3.RequestBody;

/**
 * Posts a song-list request (latest, recently played, a collection's or a banner's songs, songs by
 * category, album, artist or playlist) and hands the songs to the callback on the main thread.
 * Its static helpers read the server's answer for the other list tasks too.
 */
public class ApiTask extends AsyncTask<String, Void, Boolean> {

    private final SongListCallback callback;
    private final RequestBody body;
    private final ArrayList<Song> songs = new ArrayList<>();
    private String code = "", message = "";

    public ApiTask(SongListCallback callback, RequestBody body) {
        this.callback = callback;
        this.body = body;
    }

    /** Posts the body to the url and returns the answer {code, message, data}; throws when there is none. */
    public static JSONObject fetch(String url, RequestBody body) throws JSONException {
        String text = ApiClient.post(url, body);
        if (text == null) {
            throw new JSONException("no answer from " + url);
        }
        return new JSONObject(text);
    }

    /** The answer's list; empty when its data is not a list (as in a -1 or -2 answer). */
    public static JSONArray rows(JSONObject answer) {
        JSONArray rows = answer.optJSONArray("data");
        return rows == null ? new JSONArray() : rows;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        try {
            JSONObject answer = fetch(urls[0], body);
            JSONArray rows = rows(answer);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                songs.add(new Song(row.getString("id"), row.optString("artist_name"), row.getString("url"),
                        row.optString("image"), row.getString("title"), row.optString("description"),
                        row.optString("duration"), row.optString("total_rate", "0"), row.optString("views", "0"),
                        row.optString("downloads", "0"), false));
            }
            code = answer.optString("code");
            message = answer.optString("message");
            return true;
        } catch (JSONException e) {
            songs.clear();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        callback.onEnd(ok ? "1" : "0", code, message, songs);
    }
}
