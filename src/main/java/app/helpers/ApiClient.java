package app.helpers;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Synchronous POSTs to the app's server; call it off the main thread. */
public class ApiClient {

    private static final String CODE_ORIGIN = "https://server.example";

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the body to the url, its origin replaced by AppConfig.serverOrigin. Returns the
     * answer's text, or null when the request fails or the answer is not a 2xx.
     */
    public static String post(String url, RequestBody body) {
        if (url.startsWith(CODE_ORIGIN)) {
            url = AppConfig.serverOrigin + url.substring(CODE_ORIGIN.length());
        }
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
