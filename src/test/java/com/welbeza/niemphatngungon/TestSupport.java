package com.welbeza.niemphatngungon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.calnoro.PlayerState;
import app.models.Song;
import stubs.api.ApiServer;

/** Puts the app's shared state back to its start values and runs the API stand-in. */
public class TestSupport {
    public static ApiServer server;
    public static String base;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public static void reset() throws Exception {
        if (server == null) {
            server = new ApiServer(new File("stubs/api"));
            base = server.start(0);
        }
        // Each Robolectric sandbox has its own server; the property is the JVM's.
        System.setProperty("api.base", base);
        Robolectric.setupContentProvider(PicassoProvider.class);
        services.clear();
        // A fresh bus: no sticky events, and no activity of an earlier test still subscribed.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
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

    /** Runs the services that the app started, as the system would: one instance a service. */
    public static void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            services.computeIfAbsent(name, n -> n.endsWith("PlayerService")
                    ? Robolectric.buildService(PlayerService.class).create() : Robolectric.buildService(DownloadService.class).create())
                    .withIntent(intent).startCommand(0, 0);
        }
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
