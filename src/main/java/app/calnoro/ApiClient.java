/*
 * Sends a blocking POST through one shared OkHttpClient and returns the response body as text. Any
 * HTTP status returns its body, and only a thrown exception gives null. SongDetailsTask calls it
 * from doInBackground, off the main thread.
 */
package app.calnoro;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Posts the API's multipart bodies; the system property "api.base" replaces the API address. */
public class ApiClient {
    private static final OkHttpClient client = new OkHttpClient();

    public static String post(String url, RequestBody body) {
        url = url.replace("https://api.example", System.getProperty("api.base", "https://api.example"));
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
