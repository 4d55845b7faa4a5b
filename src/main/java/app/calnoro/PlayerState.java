/*
 * Holds app-wide ad settings and playback state in public static fields that any code in the
 * process reads and writes without locking. DownloadActivity fills songList, playPosition,
 * isOnline, isDownloaded and isNewAdapter before it starts PlayerService. PlayerService plays
 * songList at playPosition, moves playPosition when skipping and follows isRepeat and isShuffle.
 */
package app.calnoro;

import android.content.Context;

import java.util.ArrayList;

import app.models.Song;

/**
 * The app's shared state: ad settings, the play queue and the player's modes.
 */
public class PlayerState {
    public static String adNetwork = "";
    public static String bannerAdType = "";
    public static String interstitialAdType = "";
    public static String nativeAdType = "";
    public static String bannerAdId = "";
    public static boolean isBannerAd = false;
    public static boolean isInterstitialAd = false;
    public static int adCount = 0;
    public static int adShowInterval = 3;
    public static long adDelay = 5000;
    public static String appUpdateLink = "";
    public static boolean isUpdateCancelable = false;

    public static Context currentContext;
    public static ArrayList<Song> songList = new ArrayList<>();
    public static ArrayList<Song> allSongs = new ArrayList<>();
    public static ArrayList<Song> localSongs = new ArrayList<>();
    /**
     * Index into songList; PlayerService reads it without a range check, so it has to be valid for
     * the current list.
     */
    public static int playPosition = 0;
    public static boolean isOnline = true;
    public static boolean isDownloaded = false;
    public static boolean isDownloadAllowed = true;
    public static boolean isNewAdapter = false;
    public static String adapterTag = "";
    public static long rotationDuration = 15000;
    public static boolean keepUpdatingProgress = true;
    public static boolean isRepeat = false;
    public static boolean isShuffle = false;
    public static boolean isPlayerStarted = false;
    public static String pushSongId = "0";
    public static String pushType = "";
    public static int recentLimit = 20;
}
