package app.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * MainScreenHelper.buildApiRequest starts each request's JSON from an instance of this class (it has
 * no fields, so the JSON starts empty); encode gives the JSON's text for the multipart "data" part.
 */
public class JsonTypeToken {

    /** Standard Base64, without line breaks, of the UTF-8 bytes of the JSON text. */
    public static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
