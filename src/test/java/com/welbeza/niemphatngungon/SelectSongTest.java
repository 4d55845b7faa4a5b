/*
 * Opens SelectSongActivity once for each list source named by the intent's "type" extra. It checks
 * how many rows each source shows, how ticking rows changes the action-bar title, and what the add
 * button does to the Database. setUp records songs A and B as recent. The "edit" source gets the
 * A, B, C list through the "array" extra, and the "all" source lists PlayerState.allSongs.
 */
package com.welbeza.niemphatngungon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.calnoro.Database;
import app.calnoro.PlayerState;
import app.models.Song;

@RunWith(RobolectricTestRunner.class)
public class SelectSongTest {
    Database db;
    Song a = TestSupport.song("1", "A"), b = TestSupport.song("2", "B"), c = TestSupport.song("3", "C");
    ArrayList<Song> edit = new ArrayList<>(List.of(a, b, c));

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        db = new Database(RuntimeEnvironment.getApplication());
        db.addRecentSong(a, false);
        db.addRecentSong(b, false);
    }

    @After
    public void tearDown() {
        // TestSupport.reset does not clear allSongs, and that static list outlives a test, so it
        // is emptied here.
        PlayerState.allSongs.clear();
    }

    SelectSongActivity open(String type) {
        // pid names the playlist that add fills and play_id the playlist that the "playlist"
        // source lists; every source gets both extras.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectSongActivity.class)
                .putExtra("type", type).putExtra("pid", "8").putExtra("play_id", "7").putExtra("array", edit);
        SelectSongActivity s = Robolectric.buildActivity(SelectSongActivity.class, i).setup().get();
        // Idling lets the list load and lay out its rows before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    RecyclerView rv(SelectSongActivity s) {
        return s.findViewById(R.id.rv_select);
    }

    String title(SelectSongActivity s) {
        return s.getSupportActionBar().getTitle().toString();
    }

    // Each source lists its songs; ticks and the select-all checkbox count in the title.
    @Test
    public void listsSourcesAndCountsSelection() {
        db.addToPlaylist(c, "7", false);
        PlayerState.allSongs.addAll(List.of(a, b, c, c));
        // The two recent songs come from setUp; the "playlist" source shows only C, the one song
        // in playlist 7.
        assertEquals(2, rv(open("recent")).getAdapter().getItemCount());
        assertEquals(1, rv(open("playlist")).getAdapter().getItemCount());
        assertEquals(3, rv(open("edit")).getAdapter().getItemCount());
        SelectSongActivity s = open("all");
        // allSongs holds C twice and both copies are listed, so the count is 3 + 1 = 4.
        assertEquals(4, rv(s).getAdapter().getItemCount());
        // Ticking one row makes the title the count, 1, followed by the "selected" string.
        rv(s).getChildAt(1).performClick();
        assertEquals("1 " + s.getString(R.string.selected), title(s));
        ((CheckBox) shadowOf(s).getOptionsMenu().findItem(R.id.menu_cb).getActionView()).performClick();
        // The select-all checkbox in the options menu ticks all four rows, the duplicate included.
        assertEquals("4 " + s.getString(R.string.selected), title(s));
    }

    // Add fills playlist pid and finishes, edit removes from recent, nothing ticked toasts.
    @Test
    public void addsOrRemovesSelected() {
        SelectSongActivity s = open("recent");
        // With nothing ticked, add only shows a toast and the activity stays open.
        s.findViewById(R.id.tv_select_add).performClick();
        assertEquals(s.getString(R.string.select_song), ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        // Row 0 of the recent list is B, id 2, which was recorded after A, so the most recent song
        // comes first.
        rv(s).getChildAt(0).performClick();
        s.findViewById(R.id.tv_select_add).performClick();
        assertEquals("2", db.getPlaylistSongs("8", false).get(0).getId());
        assertTrue(s.isFinishing());
        // In the edit source the button removes the ticked songs from the recent list: ticking row
        // 0 (song A) leaves only B.
        s = open("edit");
        rv(s).getChildAt(0).performClick();
        s.findViewById(R.id.tv_select_add).performClick();
        assertEquals("2", db.getRecentSongs(false, 20).get(0).getId());
        assertEquals(1, db.getRecentSongs(false, 20).size());
    }
}
