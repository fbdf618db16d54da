package app.helpers;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The common part of every request's JSON (its fields are copied into each request by
 * MainScreenHelper.buildApiRequest), and the encoding of the JSON for the multipart "data" part.
 */
public class JsonTypeToken {

    /** Standard Base64, without line breaks, of the UTF-8 bytes of the JSON text. */
    public static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
