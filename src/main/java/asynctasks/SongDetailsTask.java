/*
 * Runs one API post off the main thread and, back on the main thread, turns the JSON reply into
 * Song objects for the callback. onStart fires before the request, and onEnd fires once with the
 * status, message, error message and song list.
 */
package asynctasks;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import app.calnoro.ApiClient;
import app.models.Song;
import interfaces.SongDetailsCallback;
import okhttp3.RequestBody;

/** Posts a song_details request and hands the answer's songs to the callback. */
public class SongDetailsTask extends AsyncTask<String, String, String> {
    private final SongDetailsCallback callback;
    private final RequestBody body;

    public SongDetailsTask(SongDetailsCallback callback, RequestBody body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is used; the body comes from the constructor.
        return ApiClient.post(urls[0], body);
    }

    @Override
    protected void onPostExecute(String result) {
        ArrayList<Song> songs = new ArrayList<>();
        // A failed request reports status "0" with empty texts and an empty list.
        if (result == null) {
            callback.onEnd("0", "", "", songs);
            return;
        }
        JsonObject json = JsonParser.parseString(result).getAsJsonObject();
        // Each entry needs all eight keys; for a missing key, get returns null and the getAs call
        // then throws.
        for (JsonElement element : json.getAsJsonArray("songs")) {
            JsonObject s = element.getAsJsonObject();
            songs.add(new Song(s.get("id").getAsString(), s.get("url").getAsString(), s.get("image").getAsString(),
                    s.get("title").getAsString(), s.get("rating").getAsString(), s.get("views").getAsString(),
                    s.get("downloads").getAsString(), s.get("favourite").getAsBoolean()));
        }
        callback.onEnd(json.get("status").getAsString(), json.get("message").getAsString(),
                json.get("error_message").getAsString(), songs);
    }
}
