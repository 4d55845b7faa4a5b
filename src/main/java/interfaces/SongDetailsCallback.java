/*
 * Two callbacks: one at the start, one at the end carrying status, messages and songs.
 */
package interfaces;

import java.util.ArrayList;

import app.models.Song;

public interface SongDetailsCallback {
    void onStart();

    void onEnd(String status, String message, String error_message, ArrayList<Song> songs);
}
