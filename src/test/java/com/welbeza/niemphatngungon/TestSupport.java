package com.welbeza.niemphatngungon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.File;

import app.calnoro.EventBusHelper;
import app.calnoro.PlayerState;
import app.models.Song;
import stubs.api.ApiServer;

/** Puts the app's shared state back to its start values and runs the API stand-in. */
public class TestSupport {
    public static ApiServer server;
    public static String base;

    public static void reset() throws Exception {
        if (server == null) {
            server = new ApiServer(new File("stubs/api"));
            base = server.start(0);
            System.setProperty("api.base", base);
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        EventBusHelper.getBus().removeAllStickyEvents();
        if (PlayerService.exoPlayer != null) {
            PlayerService.exoPlayer.release();
            PlayerService.exoPlayer = null;
        }
        PlayerState.songList.clear();
        PlayerState.playPosition = 0;
        PlayerState.isOnline = true;
        PlayerState.isPlayerStarted = false;
        PlayerState.isShuffle = false;
        PlayerState.isRepeat = false;
        PlayerState.pushSongId = "0";
        PlayerState.pushType = "";
        PlayerState.adNetwork = "";
        PlayerState.adCount = 0;
    }

    /** A catalogue song of the stand-in, as song_details gives it. */
    public static Song song(String id, String title) {
        return new Song(id, base + "/files/song" + id + ".wav", base + "/files/song" + id + ".png", title, "4", "0", "0", false);
    }

    /** Runs the main looper until the condition holds, for at most about five seconds. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
