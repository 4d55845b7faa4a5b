/*
 * Keeps playlists, playlist entries, recent plays and downloads in one SQLite database, with each
 * song saved whole as Gson JSON beside its id. Song writes go through writeSong, which adds
 * song_id and the JSON to the caller's ContentValues and replaces any row that has the same
 * primary key. Reads go through readSongs, which parses the first column of each row back into a
 * Song. Lists are ordered by rowid, so a replaced row sorts as the newest.
 */
package app.calnoro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.models.PagerEvent;
import app.models.Song;

/**
 * Playlists, the recently played list and the downloads. The online flag splits online and
 * offline rows: a row is read back only under the flag it was written with.
 */
public class Database extends SQLiteOpenHelper {
    private static final Gson gson = new Gson();

    public Database(Context context) {
        super(context, "music.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        // The key includes online, so the same song can sit in one playlist once as online and
        // once as offline.
        db.execSQL("CREATE TABLE playlist_songs (playlist_id TEXT, song_id TEXT, song TEXT, online INTEGER, PRIMARY KEY (playlist_id, song_id, online))");
        // A song has at most one recent row per flag, and playing it again replaces that row.
        db.execSQL("CREATE TABLE recent (song_id TEXT, song TEXT, online INTEGER, PRIMARY KEY (song_id, online))");
        // No online column: downloads are keyed by song id alone and shared by both modes.
        db.execSQL("CREATE TABLE downloads (song_id TEXT PRIMARY KEY, song TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The INTEGER columns store this text as a number and compare bound values as numbers, so "1"
     * matches rows written with flag(true).
     */
    private static String flag(boolean online) {
        return online ? "1" : "0";
    }

    /**
     * Each query must select the JSON column first; any later columns are ignored.
     */
    private ArrayList<Song> readSongs(String sql, String... args) {
        ArrayList<Song> songs = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                songs.add(gson.fromJson(cursor.getString(0), Song.class));
            }
        }
        return songs;
    }

    private void writeSong(String table, ContentValues values, Song song) {
        values.put("song_id", song.getId());
        values.put("song", gson.toJson(song));
        // CONFLICT_REPLACE deletes the old row and inserts a new one with a new rowid, which moves
        // a replayed or re-downloaded song to the newest end of the rowid-ordered reads.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void addPlaylist(String name, boolean online) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", flag(online));
        // A plain insert, so two playlists with the same name get separate ids.
        getWritableDatabase().insert("playlists", null, values);
    }

    public ArrayList<PagerEvent> getPlaylists(boolean online) {
        ArrayList<PagerEvent> playlists = new ArrayList<>();
        // The id is read as text, which matches the TEXT playlist_id column that addToPlaylist
        // writes and getPlaylistSongs filters on.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, name FROM playlists WHERE online = ? ORDER BY id", new String[]{flag(online)})) {
            while (cursor.moveToNext()) {
                playlists.add(new PagerEvent(cursor.getString(0), cursor.getString(1)));
            }
        }
        return playlists;
    }

    public void addToPlaylist(Song song, String playlistId, boolean online) {
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlistId);
        values.put("online", flag(online));
        writeSong("playlist_songs", values, song);
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId, boolean online) {
        return readSongs("SELECT song FROM playlist_songs WHERE playlist_id = ? AND online = ? ORDER BY rowid", playlistId, flag(online));
    }

    /**
     * A song played again moves to the top of the list.
     */
    public void addRecentSong(Song song, boolean online) {
        ContentValues values = new ContentValues();
        values.put("online", flag(online));
        writeSong("recent", values, song);
    }

    public ArrayList<Song> getRecentSongs(boolean online, int limit) {
        // Example: with a limit of 20 and 25 recent rows for the flag, the 20 rows with the
        // highest rowid come back, newest first.
        return readSongs("SELECT song FROM recent WHERE online = ? ORDER BY rowid DESC LIMIT ?", flag(online), String.valueOf(limit));
    }

    /**
     * Deletes only from recent; the song's playlist and download rows stay.
     */
    public void removeSong(String id, boolean online) {
        getWritableDatabase().delete("recent", "song_id = ? AND online = ?", new String[]{id, flag(online)});
    }

    /**
     * Records a finished download; the stored song's url is the local file.
     */
    public void addDownload(Song song) {
        writeSong("downloads", new ContentValues(), song);
    }

    public boolean isDownloaded(String songId) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM downloads WHERE song_id = ?", new String[]{songId})) {
            // True when a row exists; song_id is the whole key, so there is at most one.
            return cursor.moveToFirst();
        }
    }

    public ArrayList<Song> getDownloads() {
        return readSongs("SELECT song FROM downloads ORDER BY rowid DESC");
    }
}
