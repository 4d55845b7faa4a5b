/*
 * Plays songs through one static ExoPlayer, driven by start intents whose action picks play,
 * toggle, next, previous, seek or stop. play() takes the song at PlayerState.playPosition, builds
 * the player on first use, loads and starts the song, records it as recent in Database and posts
 * it on the event bus. skip() moves the position and calls play(). A player listener moves on when
 * a track ends and otherwise reports buffering and play state. STOP releases the player and clears
 * the field, so the next play builds a fresh one.
 */
package com.welbeza.niemphatngungon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.util.Random;

import app.calnoro.Database;
import app.calnoro.EventBusHelper;
import app.calnoro.PlayerState;
import app.models.BufferEvent;
import app.models.Song;

/**
 * Plays PlayerState.songList from PlayerState.playPosition and posts the song, buffering and
 * play state as sticky events.
 */
public class PlayerService extends Service {

    /**
     * Static so that EquilizerActivity and the static getters can reach it; null until the first
     * play and again after stop.
     */
    public static ExoPlayer exoPlayer;
    private static PlayerService instance;
    private Database database;
    private final Random random = new Random();

    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_ENDED) {
                // A finished track advances by the same rules as the next button, so repeat
                // replays it and shuffle picks at random; the return sends no state events for the
                // ended state.
                skip(1);
                return;
            }
            // EventBus keeps one sticky event per class, so the play event posted next replaces
            // this one for subscribers that register later, while live subscribers receive both.
            EventBusHelper.getBus().postSticky(new BufferEvent("buffer", state == Player.STATE_BUFFERING));
            EventBusHelper.getBus().postSticky(new BufferEvent("play", getIsPlaying()));
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            EventBusHelper.getBus().postSticky(new BufferEvent("play", getIsPlaying()));
        }
    };

    /** The running service; a bare instance when none has started (it still reads exoPlayer). */
    public static PlayerService getInstance() {
        if (instance == null) {
            instance = new PlayerService();
        }
        return instance;
    }

    /** True while a song plays or loads to play. */
    public static boolean getIsPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() != Player.STATE_IDLE;
    }

    /** The current track's duration in ms, 0 when unknown. */
    public long getDuration() {
        // ExoPlayer reports TIME_UNSET until the duration is known; mapping it to 0 keeps that
        // marker out of progress maths.
        long duration = exoPlayer == null ? C.TIME_UNSET : exoPlayer.getDuration();
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        database = new Database(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An unknown action does nothing. TOGGLE, SEEKTO and STOP use exoPlayer directly, so they
        // expect play to have built it.
        switch (intent.getAction()) {
            case "action.ACTION_PLAY":
                play();
                break;
            case "action.ACTION_TOGGLE":
                exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
                break;
            case "action.ACTION_NEXT":
                skip(1);
                break;
            case "action.ACTION_PREVIOUS":
                skip(-1);
                break;
            case "action.ACTION_SEEKTO":
                exoPlayer.seekTo(intent.getLongExtra("seekto", 0));
                break;
            case "action.ACTION_STOP":
                exoPlayer.stop();
                // A released player cannot be reused, so the field is cleared for play() to build
                // a new one.
                exoPlayer.release();
                exoPlayer = null;
                PlayerState.isPlayerStarted = false;
                stopSelf();
                break;
        }
        return START_NOT_STICKY;
    }

    /** Repeat keeps the song, shuffle picks any, otherwise step through the list, wrapping. */
    private void skip(int step) {
        int size = PlayerState.songList.size();
        if (!PlayerState.isRepeat) {
            // Adding size before the modulo keeps the index non-negative when stepping back from
            // 0; for example, size 5, position 0 and step -1 give (0 - 1 + 5) % 5 = 4. Shuffle can
            // pick the current song again.
            PlayerState.playPosition = PlayerState.isShuffle ? random.nextInt(size)
                    : (PlayerState.playPosition + step + size) % size;
        }
        play();
    }

    private void play() {
        Song song = PlayerState.songList.get(PlayerState.playPosition);
        if (exoPlayer == null) {
            exoPlayer = new ExoPlayer.Builder(this).build();
            exoPlayer.addListener(listener);
        }
        exoPlayer.setMediaItem(MediaItem.fromUri(song.getUrl()));
        exoPlayer.prepare();
        exoPlayer.play();
        PlayerState.isPlayerStarted = true;
        // The online flag decides whether the song goes to the online or the offline recent list.
        database.addRecentSong(song, PlayerState.isOnline);
        // Posted as sticky so that screens opened later still get the current song.
        EventBusHelper.getBus().postSticky(song);
    }
}
