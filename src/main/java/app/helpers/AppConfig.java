package app.helpers;

import android.app.Activity;

import java.util.ArrayList;

import items.Song;

/**
 * App-wide settings and playback state. The ad settings keep ads off (with non-zero intervals)
 * until the server's app settings are read; the play queue is set by the list screens and read by
 * PlayerService.
 */
public class AppConfig {

    /** Origin that ApiClient puts in place of "https://server.example" in every request URL. */
    public static String serverOrigin = "https://server.example";

    // Ads: network names are "Admob", "Facebook", "StartApp", "Wortise", "AppLovins MAX".
    public static boolean isBannerAd = false;
    public static boolean isInterstitialAd = false;
    public static boolean isNativeAd = false;
    public static String bannerAdType = "Admob";
    public static String interstitialAdType = "Admob";
    public static String nativeAdNetwork = "Admob";
    public static String bannerAdId = "";
    public static String interstitialAdId = "";
    public static String nativeAdId = "";
    public static String startappAppId = "";
    public static String wortiseAppKey = "";
    /** An interstitial is shown on every interstitialAdInterval-th tap; must not be 0. */
    public static int interstitialAdInterval = 3;
    /** A native ad row every nativeAdInterval items; must not be 0. */
    public static int nativeAdInterval = 6;
    /** Taps counted towards the next interstitial. */
    public static int adCount = 0;

    // App update.
    public static String appUpdateUrl = "";
    public static boolean isAppUpdateCancel = true;

    // Play queue and player state.
    public static ArrayList<Song> songList = new ArrayList<>();
    public static int currentPosition = 0;
    /** Set when songList was replaced, so the player rebuilds its sources. */
    public static boolean reloadPlaylist = false;
    /** True when the queue holds server songs, false for downloaded or device songs. */
    public static boolean isOnline = true;
    /** Names the list the queue was taken from ("" = none). */
    public static String playlistKey = "";
    /** True when the queue holds downloaded (encrypted) files. */
    public static boolean isDownloaded = false;
    public static boolean isShuffle = false;
    public static boolean isRepeat = false;
    public static boolean isPlaying = false;
    /** The device's own songs, as last loaded. */
    public static ArrayList<Song> arrayListOfflineSongs = new ArrayList<>();

    /** The activity in front, told about play/pause changes by PlayerService. */
    public static Activity currentActivity;

    /** The last search text, spaces sent as "%20". */
    public static String searchQuery = "";
}
