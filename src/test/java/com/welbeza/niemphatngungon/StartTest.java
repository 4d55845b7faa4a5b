/*
 * Checks that MainActivity, started after two songs have been recorded as recent, takes them as
 * the player queue and shows the most recent one first. It then draws the whole window into a PNG
 * file under target.
 */
package com.welbeza.niemphatngungon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.calnoro.Database;
import app.calnoro.PlayerState;

/** The main screen starts with the recently played songs as its queue; writes target/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void recentSongsBecomeTheQueue() throws Exception {
        Database database = new Database(RuntimeEnvironment.getApplication());
        // Song 2 is recorded first and song 1 last, so song 1 is the most recent and opens the
        // queue, shown as 1/2.
        database.addRecentSong(TestSupport.song("2", "Noon Tone"), true);
        database.addRecentSong(TestSupport.song("1", "Morning Tone"), true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is always false, so idleUntil runs all 300 rounds. Each round advances the
        // main looper by 10 ms and sleeps 10 ms, which gives background work time to post its
        // results.
        TestSupport.idleUntil(() -> false);


        assertEquals(2, PlayerState.songList.size());
        assertEquals("Morning Tone", ((TextView) activity.findViewById(R.id.tv_min_title)).getText().toString());
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.tv_music_song_count)).getText().toString());

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode lets the decor view really draw into this ARGB bitmap, which has
        // the view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // compress returns false if the PNG could not be written; the quality value 100 is
            // ignored for PNG, which is lossless.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
