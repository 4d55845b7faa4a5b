package app.calnoro;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the API's "data" part; Gson's toJsonTree of an instance is the empty object a request
 * starts from.
 */
public class Codec {
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
