/*
 * Checks the Database's recent-song list, its playlists with their songs, and its downloads
 * against a fresh Robolectric application. Songs come from TestSupport.song with the title "T"
 * plus the id, and lists are compared as comma-joined ids. The boolean flag passed to the recent
 * and playlist methods keeps two separate sets of rows.
 */
package com.welbeza.niemphatngungon;

import static org.junit.Assert.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calnoro.Database;
import app.models.Song;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private Database db;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        db = new Database(RuntimeEnvironment.getApplication());
    }

    private static Song s(String id) {
        return TestSupport.song(id, "T" + id);
    }

    /**
     * Joins ids in list order, so the assertions also check ordering.
     */
    private static String ids(List<Song> songs) {
        return songs.stream().map(Song::getId).collect(Collectors.joining(","));
    }

    /** Recent list: newest first, replay moves up, limit, flags kept apart, removeSong per flag. */
    @Test
    public void recentSongs() {
        // Replaying "1" moves it ahead of 3 and 2 rather than adding a second row, giving "1,3,2".
        for (String id : new String[]{"1", "2", "3", "1"}) db.addRecentSong(s(id), true);
        // The same id under the false flag lands in a separate list and does not reorder the true
        // list.
        db.addRecentSong(s("3"), false);
        assertEquals("1,3,2", ids(db.getRecentSongs(true, 5)));
        // The limit keeps the newest entries: a limit of 2 gives "1,3".
        assertEquals("1,3", ids(db.getRecentSongs(true, 2)));
        assertEquals("T1", db.getRecentSongs(true, 1).get(0).getTitle());
        // Removing "3" under the true flag leaves the false list's "3" in place.
        db.removeSong("3", true);
        assertEquals("1,2", ids(db.getRecentSongs(true, 5)));
        assertEquals("3", ids(db.getRecentSongs(false, 5)));
    }

    /** Playlists and their songs per flag; downloads. */
    @Test
    public void playlistsAndDownloads() {
        db.addPlaylist("Road", true);
        db.addPlaylist("Home", false);
        assertEquals(1, db.getPlaylists(true).size());
        assertEquals("Home", db.getPlaylists(false).get(0).getName());
        String pid = db.getPlaylists(true).get(0).getId();
        db.addToPlaylist(s("1"), pid, true);
        db.addToPlaylist(s("2"), pid, true);
        // The same playlist id under the false flag holds its own songs, separate from the true
        // flag's "1,2".
        db.addToPlaylist(s("3"), pid, false);
        assertEquals("1,2", ids(db.getPlaylistSongs(pid, true)));
        assertEquals("3", ids(db.getPlaylistSongs(pid, false)));
        assertFalse(db.isDownloaded("1"));
        db.addDownload(s("1"));
        assertTrue(db.isDownloaded("1"));
        assertEquals("1", ids(db.getDownloads()));
    }
}
