/*
 * Tests downloading the shown song, the empty recent screen and its shortcuts, playing from the
 * downloads and device lists, loading device songs, and a pushed song id opened by MainActivity.
 * The Media provider, registered under the "media" authority, answers device audio queries with
 * two fixed rows. The tap helper opens a list screen, taps a row and returns the URI the player
 * then holds. tearDown clears the static PlayerState fields these flows set.
 */
package com.welbeza.niemphatngungon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.calnoro.*;
import app.models.Song;

/** Downloads, pushed song, downloaded and device song lists. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /** MediaStore stand-in: rows come sorted only when asked by title. */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Only the exact sort "title ASC" yields Alpha (id 9) before Zeta (id 5). Any other sort
         * returns them reversed, so the order seen shows whether the caller sorted by title.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "title", "album_id"});
            boolean asc = "title ASC".equals(sort);
            c.addRow(new Object[]{asc ? 9 : 5, asc ? "Alpha" : "Zeta", 8});
            c.addRow(new Object[]{asc ? 5 : 9, asc ? "Zeta" : "Alpha", 7});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Robolectric.setupContentProvider(Media.class, "media");
    }

    @After
    public void tearDown() {
        PlayerState.localSongs.clear();
        PlayerState.isDownloaded = false;
        PlayerState.isNewAdapter = false;
    }

    /**
     * Runs any started services first so the player has taken its media item.
     */
    private String playing() {
        TestSupport.runStartedServices();
        return PlayerService.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /**
     * Taps a row of the screen's lv_songs and checks it became the offline play position, with the
     * adapter's text equal to that song's title. It returns the URI now playing.
     */
    private String tap(Class<? extends Activity> screen, int position) {
        ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.lv_songs);
        list.performItemClick(null, position, position);
        assertEquals(position, PlayerState.playPosition);
        assertFalse(PlayerState.isOnline);
        assertEquals(PlayerState.songList.get(position).getTitle(), list.getAdapter().getItem(position));
        return playing();
    }

    @Test
    public void downloadButtonFetchesShownSongOnce() throws Exception {
        Database db = new Database(app);
        db.addRecentSong(TestSupport.song("3", "Night Tone"), true);
        // Server download reports made before the click, so the new report is found at this index.
        int reports = TestSupport.server.downloads().size();
        View button = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.iv_music_download);
        button.performClick();
        TestSupport.runStartedServices();
        // The test waits for both the database entry and the server report, since the download and
        // the report finish separately.
        TestSupport.idleUntil(() -> db.isDownloaded("3") && TestSupport.server.downloads().size() > reports);
        assertEquals("3", TestSupport.server.downloads().get(reports));
        // The saved file sits in a "temp" folder under the app's external files directory and has
        // the full length of the served song3.wav.
        File file = new File(Uri.parse(db.getDownloads().get(0).getUrl()).getPath());
        assertEquals(new File(app.getExternalFilesDir(""), "temp"), file.getParentFile());
        assertEquals(new File("stubs/api/song3.wav").length(), file.length());
        // A second click on the same song only shows the already_download toast.
        button.performClick();
        assertEquals(app.getString(R.string.already_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyRecentOffersListsThatPlayOnTap() {
        // With no recent songs, the empty view offers buttons to the downloads and device music
        // screens.
        Intent intent = new Intent(app, SelectSongActivity.class).putExtra("type", app.getString(R.string.recent));
        Activity select = Robolectric.buildActivity(SelectSongActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, select.findViewById(R.id.fl_empty).getVisibility());
        select.findViewById(R.id.btn_empty_downloads).performClick();
        assertEquals(DownloadActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        select.findViewById(R.id.btn_empty_music_lib).performClick();
        assertEquals(OfflineMusicActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

        new Database(app).addDownload(TestSupport.song("1", "Morning Tone"));
        // A downloaded song plays from its stored URL and sets isDownloaded.
        assertEquals(TestSupport.base + "/files/song1.wav", tap(DownloadActivity.class, 0));
        assertTrue(PlayerState.isDownloaded);
        // Row 1 under the title sort is Zeta, so the player gets the media URI for id 5.
        assertEquals("content://media/external/audio/media/5", tap(OfflineMusicActivity.class, 1));
    }

    @Test
    public void localSongsComeFromMediaStoreByTitleWithoutRepeats() {
        new CalnoRo(app).loadLocalSongs();
        // Two loads still give 2 songs, so a repeated load adds no duplicates.
        new CalnoRo(app).loadLocalSongs();
        assertEquals(2, PlayerState.localSongs.size());
        assertEquals("Alpha", PlayerState.localSongs.get(0).getTitle());
        // Alpha comes first under the title sort, and its URL is built from id 9.
        assertEquals("content://media/external/audio/media/9", PlayerState.localSongs.get(0).getUrl());
    }

    @Test
    public void pushedSongReplacesQueueAndPlays_refusedUserGetsDialog() throws Exception {
        // A pending song push with the player offline: on start, MainActivity fetches song 2,
        // resets pushSongId to "0", replaces the queue, goes online and plays the song's file.
        PlayerState.pushSongId = "2";
        PlayerState.pushType = "song";
        PlayerState.isOnline = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idleUntil(() -> PlayerState.songList.size() > 0);
        assertEquals("0", PlayerState.pushSongId);
        assertEquals("Evening Tone", PlayerState.songList.get(0).getTitle());
        assertTrue(PlayerState.isOnline);
        assertEquals(TestSupport.base + "/files/song2.wav", playing());


        PlayerState.pushSongId = "2";
        PlayerState.pushType = "song";
        // User 9 is refused by the server, so the same push ends in the unauthorized-access
        // dialog. The refusal is cleared as soon as the dialog shows.
        TestSupport.server.refusedUsers.add("9");
        app.getSharedPreferences("settings", 0).edit().putString("user_id", "9").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TestSupport.server.refusedUsers.clear();
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app.getString(R.string.error_unauth_access), title.getText().toString());
    }
}
