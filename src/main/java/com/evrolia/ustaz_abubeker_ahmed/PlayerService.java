/*
 * Plays the songs in AppConfig.songList as a started Android service built around one static
 * ExoPlayer, with AppConfig.currentPosition as the shared index that both this service and the
 * screens read and move. Intents arriving in onStartCommand (play, toggle, seek, stop, previous,
 * next) and the notification's prev/next/stop broadcasts move that index and drive the player.
 * Player callbacks (ready, automatic transition, playing changes, errors) post StatusEvents and
 * the current Song on the event bus. On the first ready they build the notification, and on later
 * ones they report a view and load artwork on a background task. Downloaded songs played offline
 * are read through an AES/CTR cipher data source. onCreate must run before any action, because it
 * builds the player, session, receivers and helpers that every later call uses.
 */
package com.evrolia.ustaz_abubeker_ahmed;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import androidx.core.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evrolia.utils.MediaButtonIntentReceiver;

import models.PlayInfoEvent;
import items.Song;
import models.StatusEvent;

import app.helpers.AppConfig;
import app.helpers.DbHelper;
import helpers.EncryptedDataSourceFactory;
import app.helpers.EventBusProvider;
import app.helpers.ApiClient;
import app.helpers.MainScreenHelper;
import app.helpers.ApiParamsBuilder;

import com.google.android.exoplayer2.ui.PlayerNotificationManager;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.video.VideoSize;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;

/**
 * Registers itself as the player's listener in onCreate, so the overrides below are the playback
 * callbacks. The playlist items are kept in the same order as AppConfig.songList, so a player
 * index and a song index mean the same song.
 */
public class PlayerService extends IntentService implements Player.Listener {

    /**
     * Only getInstance assigns this field; onCreate never sets it.
     */
    static PlayerService instance;
    /**
     * Static so isPlaying, addMediaSource and others can reach it; it is set in onCreate and set
     * to null by stopPlayback or onDestroy, which is why the public accessors copy it to a local
     * and null-check it first.
     */
    public static ExoPlayer player;
    /**
     * Holds the last bitmap decoded by loadArtwork; getCurrentLargeIcon hands it back at once, so
     * a refreshed notification shows the earlier image until artworkCallback delivers the new one.
     */
    Bitmap artwork;
    MediaSessionConnector mediaSessionConnector;
    MediaSessionCompat mediaSession;
    PlayerNotificationManager notificationManager;
    PowerManager.WakeLock wakeLock;
    /**
     * Replaced on every preparePlayer depending on the online and downloaded flags;
     * buildMediaSources and addMediaSource build their sources from whatever value it holds at
     * that moment, and addMediaSource does nothing while it is still null.
     */
    public static DataSource.Factory dataSourceFactory;
    SecretKeySpec secretKey;
    /**
     * Built lazily on the first offline prepare of a downloaded song and then reused by every
     * later offline prepare.
     */
    Cipher cipher = null;
    /**
     * Used as raw bytes for SecretKeySpec in preparePlayer; Cipher.init accepts only 16, 24 or 32
     * bytes for AES, and CTR mode needs a 16-byte IV.
     */
    byte[] keyBytes = "YOUR_AES_KEY_16B".getBytes();
    byte[] ivBytes = "YOUR_AES_IV_16BY".getBytes();
    AudioManager audioManager;
    ComponentName mediaButtonReceiver;
    com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter;
    MainScreenHelper connectivity;
    DbHelper offlineStore;
    /**
     * Set true by every track move and by preparePlayer; the READY handler consumes it, so the
     * song event, notification and view report run once per move or prepare and not on every
     * READY.
     */
    Boolean buffering = false;
    MediaActionReceiver notificationReceiver;
    /**
     * Captured from getCurrentLargeIcon so that loadArtwork, which finishes later on a background
     * thread, can push the new bitmap into the notification.
     */
    PlayerNotificationManager.BitmapCallback artworkCallback;
    PlayerNotificationManager.NotificationListener notificationListener
            = new PlayerNotificationManager.NotificationListener() {
        // An ongoing post promotes the service to the foreground with that notification id; a post
        // that isn't ongoing leaves the foreground state as it is, and cancellation does nothing
        // here.
        @Override
        public void onNotificationPosted(int i, Notification notification, boolean b) {
            if (b) {
                startForeground(i, notification);
            }
        }

        @Override
        public void onNotificationCancelled(int i, boolean b) {
        }
    };
    /**
     * Title and text index AppConfig.songList by currentPosition each time the notification
     * refreshes, so that index must be inside the list whenever the player changes state.
     */
    PlayerNotificationManager.MediaDescriptionAdapter notificationAdapter
            = new PlayerNotificationManager.MediaDescriptionAdapter() {
        @Override
        public PendingIntent createCurrentContentIntent(Player player) {
            // Opening the notification relaunches SplashActivity as the launcher entry, with
            // "isnoti" true; request code 0 and FLAG_IMMUTABLE mean one shared PendingIntent that
            // the system can't alter.
            Intent notificationIntent = new Intent(PlayerService.this, SplashActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.putExtra("isnoti", true);
            return PendingIntent.getActivity(PlayerService.this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        @Override
        public CharSequence getCurrentSubText(Player player) {
            return PlayerNotificationManager.MediaDescriptionAdapter.super.getCurrentSubText(player);
        }
        @Override
        public CharSequence getCurrentContentTitle(Player player) {
            return AppConfig.songList.get(AppConfig.currentPosition).getTitle();
        }
        @Override
        public CharSequence getCurrentContentText(Player player) {
            return AppConfig.songList.get(AppConfig.currentPosition).getDescription();
        }
        @Override
        public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
            artworkCallback = callback;
            return artwork;
        }
    };
    /**
     * Pauses on ringing or off-hook, but only if sound is playing; it never resumes when the call
     * ends. A missing state extra or a released player throws, and the catch only logs it.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            try {
                if (player.isPlaying()) { // Do not run this code if music not playing already
                    if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        player.setPlayWhenReady(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Sent when audio output becomes noisy, such as headphones being unplugged; pausing through
     * togglePlayback broadcasts the new state as well.
     */
    BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (player.isPlaying()) { // Do not run this code if music not playing already
                    togglePlayback();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Permanent and transient loss both pause, while gain and duck fall through to break, so
     * playback doesn't restart by itself when transient focus comes back.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            try {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // Loss of audio focus
                        // pause playback
                        if (player.isPlaying()) {
                            togglePlayback();
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    private void togglePlayback() {
        if (player.isPlaying()) {
            player.setPlayWhenReady(false);
        } else {
            player.setPlayWhenReady(true);
        }

        // Broadcasts the state read back from player.isPlaying() after the change, not the requested
        // value.
        broadcastPlayState(player.isPlaying());
    }

    /**
     * Runs on an AsyncTask because both the POST and the artwork download block on the network.
     * Both steps share one try, so a failing POST skips the artwork load. The song is read from
     * currentPosition when the task runs, not when it was queued, so a quick skip reports the
     * newer song.
     */
    private void sendViewAndLoadArtwork() {
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... args) {

                // Report the view of the current song to the API, then load its artwork for the notification
                    try {
                        if (AppConfig.isOnline) {
                            // Reports the current song's id only when AppConfig.isOnline; every
                            // other request field is left empty.
                            ApiClient.post("https://server.example/app/public/api/v1/song_view", connectivity.buildApiRequest("https://server.example/app/public/api/v1/song_view", 0, "", AppConfig.songList.get(AppConfig.currentPosition).getId(), "", "", "", "",
                                    "", "", "", "", "", "",
                                    "", new ApiParamsBuilder(getApplicationContext()).build(), "", null));
                        }
                        // Runs online and offline alike; loadArtwork itself picks the network path
                        // or the content-resolver path.
                        loadArtwork(AppConfig.songList.get(AppConfig.currentPosition).getImage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                return null;
            }

            @Override
            protected void onPostExecute(String finalResult) {
                super.onPostExecute(finalResult);
            }
        }.execute();
    }


    /**
     * These action strings must match the cases in MediaActionReceiver.onReceive, or the receiver
     * is never called for them.
     */
    private IntentFilter buildControlFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.google.android.exoplayer.prev");
        intentFilter.addAction("com.google.android.exoplayer.next");
        intentFilter.addAction("com.google.android.exoplayer.next");
        intentFilter.addAction("com.google.android.exoplayer.stop");
        return intentFilter;
    }

    /**
     * Throws and only logs if the current activity is null or is not a BaseActivity; the catch is
     * local, so broadcastPlayState still posts its event.
     */
    private void updateActivityPlaying(boolean isPlaying) {
        try {
            ((BaseActivity) AppConfig.currentActivity).setPlaying(isPlaying);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the play info first, then updates the activity, then posts a StatusEvent tagged
     * "playicon" carrying the state.
     */
    private void broadcastPlayState(Boolean playState) {
        try {
            clearPlayState();
            updateActivityPlaying(playState);
            StatusEvent eventplay = new StatusEvent(playState, "playicon");
            EventBusProvider.getBus().post(eventplay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once: every caller checks notificationManager for null first, and later songs only
     * refresh artwork. The id is 111111 and the channel id is the app-name string.
     */
    private void showNotification() {

        String chennelid = getResources().getString(R.string.app_name);
        notificationManager = new PlayerNotificationManager.Builder(
                this,
                111111,
                chennelid)
                .setNotificationListener(notificationListener)
                .setMediaDescriptionAdapter(notificationAdapter)
                .setChannelImportance(NotificationUtil.IMPORTANCE_HIGH)
                .setSmallIconResourceId(R.mipmap.app_icon)
                .setChannelDescriptionResourceId(R.string.app_name)
                .setNextActionIconResourceId(R.mipmap.ic_noti_next)
                .setPreviousActionIconResourceId(R.mipmap.ic_noti_previous)
                .setPlayActionIconResourceId(R.mipmap.ic_noti_play)
                .setPauseActionIconResourceId(R.mipmap.ic_noti_pause)
                .setChannelNameResourceId(R.string.app_name)
                .build();
        // Attaching the player lets the manager post the notification, which reaches
        // notificationListener and so startForeground.
        notificationManager.setPlayer(player);
        notificationManager.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationManager.setUsePlayPauseActions(true);
        notificationManager.setUseFastForwardAction(false);
        notificationManager.setUseRewindAction(false);
        notificationManager.setUseNextAction(true);
        notificationManager.setUsePreviousAction(true);
        notificationManager.setUseStopAction(true);
        notificationManager.setUseNextActionInCompactView(true);
        notificationManager.setUsePreviousActionInCompactView(true);
        // Ties the notification's buttons and lock-screen display to the media session, which the
        // connector from onCreate wires to the player.
        notificationManager.setMediaSessionToken(mediaSession.getSessionToken());
        sendViewAndLoadArtwork();
    }

    /**
     * Online it downloads and decodes the image from the URL; offline it treats the same string as
     * a content URI and falls back to the placeholder drawable on any failure. decodeStream
     * returns null for data it can't decode, and that null becomes the artwork. An IOException
     * leaves the old artwork and skips the callback, which otherwise runs on the calling
     * background thread.
     */
    private void loadArtwork(String artworkUrl) {
        try {

            if (AppConfig.isOnline) {
                URL displayUrl = new URL(artworkUrl);
                HttpURLConnection theConnection = null;
                InputStream input = null;
                if (artworkUrl.contains("https://")) {
                    theConnection = (HttpsURLConnection) displayUrl.openConnection();
                    ((HttpsURLConnection)theConnection).setDoInput(true);
                    theConnection.connect();
                    input = theConnection.getInputStream();
                } else {
                    theConnection = (HttpURLConnection) displayUrl.openConnection();
                    theConnection.setDoInput(true);
                    theConnection.connect();
                    input = theConnection.getInputStream();
                }
                artwork = BitmapFactory.decodeStream(input);
                input.close();
                theConnection.disconnect();
            } else {
                try {
                    artwork = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(artworkUrl));
                } catch (Exception e) {
                    artwork = BitmapFactory.decodeResource(this.getResources(), R.drawable.placeholder_song);
                }
            }
            if (artworkCallback != null) {
                artworkCallback.onBitmap(artwork);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the object with the constructor alone; the system never runs onCreate on it, so the
     * fields that onCreate sets stay unset on this instance.
     */
    public static PlayerService getInstance() {
        if (instance == null) {
            instance = new PlayerService();

        }
        return instance;
    }

    /**
     * Passes null as the worker-thread name. onStartCommand is overridden without calling super,
     * so IntentService never queues intents, and onHandleIntent is never reached.
     */
    public PlayerService() {
        super(null);
    }

    /**
     * Builds one progressive source per song in list order and replaces the whole player playlist
     * with them, which keeps player index i equal to songList index i. Every source uses the
     * dataSourceFactory current at call time.
     */
    private void buildMediaSources() {
        ArrayList<MediaSource> mediaSources = new ArrayList<>();
        for (Song track : AppConfig.songList) {
            Uri uri = Uri.parse(track.getUrl());
            mediaSources.add(new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(new MediaItem.Builder().setUri(uri).build()));
        }
        player.setMediaSources(mediaSources);
    }

    /**
     * Moves the index forward and either lets the caller seek the existing playlist or, when the
     * player has no items, runs a full prepare. Plain order wraps: with 3 songs, position 2
     * becomes 0.
     */
    private void advanceTrack() {
        buffering = true;
        broadcastBuffering(true);
        if (AppConfig.isShuffle) {
            // This reduces to nextInt(size), giving 0 to size-1; for 5 songs that is 0 to 4, and
            // the current song can be picked again. An empty list makes nextInt(0) throw
            // IllegalArgumentException.
            AppConfig.currentPosition = new Random().nextInt((AppConfig.songList.size() - 1 - 0) + 1) + 0;
        } else {
            if (AppConfig.currentPosition < AppConfig.songList.size() - 1) {
                AppConfig.currentPosition++;
            } else {
                AppConfig.currentPosition = 0;
            }
        }
        // When player.getMediaItemCount() is zero, preparePlayer builds the sources and jumps to the index.
        // Otherwise only setPlayWhenReady(true) runs here, and the caller applies the new index with
        // seekToDefaultPosition.
        if (player.getMediaItemCount() != 0) {
            player.setPlayWhenReady(true);
        } else {
            preparePlayer();
        }
    }

    /**
     * Called for the notification's next broadcast: it only advances the index with wrap-around
     * and ignores shuffle, while the player itself moves through the notification manager's own
     * handling.
     */
    private void skipNext() {
        buffering = true;
        broadcastBuffering(true);

        if (AppConfig.currentPosition < AppConfig.songList.size() - 1) {
            AppConfig.currentPosition++;
        } else {
            AppConfig.currentPosition = 0;
        }
    }

    /**
     * Runs from onPositionDiscontinuity on an automatic transition. Repeat replays the same index
     * through seekToDefaultPosition. Shuffle jumps to a random
     * index. In plain order only AppConfig.currentPosition moves, wrapping after the last song,
     * and the player is not called.
     */
    private void onTrackEnded() {
        if (AppConfig.isRepeat) {
            player.seekToDefaultPosition(AppConfig.currentPosition);
        } else if (AppConfig.isShuffle) {
            AppConfig.currentPosition = new Random().nextInt((AppConfig.songList.size() - 1 - 0) + 1) + 0;
            player.seekToDefaultPosition(AppConfig.currentPosition);
        } else {
            if (AppConfig.currentPosition < AppConfig.songList.size() - 1) {
                AppConfig.currentPosition++;
            } else {
                AppConfig.currentPosition = 0;
            }
        }
        AppConfig.isPlaying = true;
        broadcastBuffering(false);
        EventBusProvider.getBus().post(AppConfig.songList.get(AppConfig.currentPosition));

        // Finally send the view request
        if (notificationManager == null) {
            showNotification();
        } else {
            sendViewAndLoadArtwork();
        }
    }

    /**
     * Shuffle picks any index; plain order steps back and wraps, so with 4 songs position 0
     * becomes 3. As in advanceTrack, an empty player triggers a full prepare, and otherwise the
     * caller seeks.
     */
    private void skipPrevious() {
        buffering = true;
        broadcastBuffering(true);

        if (AppConfig.isShuffle) {
            AppConfig.currentPosition = new Random().nextInt((AppConfig.songList.size() - 1 - 0) + 1) + 0;
        } else {
            if (AppConfig.currentPosition > 0) {
                AppConfig.currentPosition--;
            } else {
                AppConfig.currentPosition = AppConfig.songList.size() - 1;
            }
        }
        if (player.getMediaItemCount() != 0) {
            player.setPlayWhenReady(true);
        } else {
            preparePlayer();
        }
    }

    /**
     * Moves only the index, as the player moves on the notification's previous: back a song only
     * within the first 3000 ms (its max seek-to-previous position) of a song after the first, else
     * the player restarts the current song and the index stays. The player is not called.
     */
    private void rewindTrack() {
        buffering = true;
        broadcastBuffering(true);
        // With position 2 at 2500 ms the index becomes 1; at 3001 ms, or at position 0, it stays
        // where it is, matching the player restarting the song.
        if (AppConfig.currentPosition > 0 && player.getCurrentPosition() <= 3000) {
            AppConfig.currentPosition--;
        }
    }

    /**
     * A false value also clears the play info before posting the "buffer" StatusEvent; true posts
     * only the event.
     */
    private void broadcastBuffering(Boolean buffering) {
        if (!buffering) {
            clearPlayState();
        }
        StatusEvent bufferEvent = new StatusEvent(buffering, "buffer");
        EventBusProvider.getBus().post(bufferEvent);
    }

    /**
     * Chooses the data source, rebuilds the playlist only when needed, then seeks, prepares and
     * starts. Because buffering is set here, the READY callback afterwards posts the song and does
     * the notification and view work.
     */
    private void preparePlayer() {

        broadcastBuffering(true);
        buffering = true;
        try {
            // Offline downloaded files are decrypted on the fly, everything else uses the default data source
            if (!AppConfig.isOnline && AppConfig.isDownloaded) {
                if (cipher == null) {
                    secretKey = new SecretKeySpec(keyBytes, "AES");
                    try {
                        cipher = Cipher.getInstance("AES/CTR/NoPadding");
                        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivBytes));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dataSourceFactory = new EncryptedDataSourceFactory(cipher, secretKey, new IvParameterSpec(ivBytes),bandwidthMeter);
            } else {
                dataSourceFactory = new DefaultDataSourceFactory(
                        getApplicationContext(),Util.getUserAgent(getApplicationContext(),"lecture_player"), bandwidthMeter);
            }

            // Rebuild the media sources when a reload is requested, the playlist is empty or the position is out of range
            if (AppConfig.reloadPlaylist || player.getMediaItemCount() == 0 || AppConfig.currentPosition >= player.getMediaItemCount()) {
                buildMediaSources();
            }

            // Finally start preparing the player
            player.seekToDefaultPosition(AppConfig.currentPosition);
            player.prepare();
            player.setPlayWhenReady(true);


            // Recents are written only for songs that are not downloaded, together with the online
            // flag.
            if (!AppConfig.isDownloaded) {
                offlineStore.saveRecent(AppConfig.songList.get(AppConfig.currentPosition),AppConfig.isOnline);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells listeners it has stopped before the player is released, then drops audio focus and the
     * receivers, and stops the service. After this the static player is null, so later actions
     * that touch it throw, and the catch in onStartCommand logs them.
     */
    private void stopPlayback(Intent mIntent) {
        try {
            AppConfig.isPlaying = false;
            player.setPlayWhenReady(false);
            broadcastPlayState(false);
            player.stop();
            player.release();
            player = null;
            try {
                audioManager.abandonAudioFocus(audioFocusListener);
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                unregisterReceiver(phoneStateReceiver);
                unregisterReceiver(becomingNoisyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopService(mIntent);
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Only AUTO_TRANSITION, meaning the player moved on by itself at the end of an item, is
        // handled; seeks and skips from this service don't come through this path.
        Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
        // automatic transition to the next item
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            onTrackEnded();
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        Player.Listener.super.onPlaybackStateChanged(state);
        // player is ready
        if (state == Player.STATE_READY) {
            // play() runs on every READY, so a seek that reaches READY while paused also starts
            // playback again.
            player.play();
            if (buffering) {
                buffering = false;
                AppConfig.isPlaying = true;
                broadcastBuffering(false);
                EventBusProvider.getBus().post(AppConfig.songList.get(AppConfig.currentPosition));

                // Finally send the view request
                if (notificationManager == null) {
                    showNotification();
                } else {
                    sendViewAndLoadArtwork();
                }
            }
        }
    }

    /**
     * Appends after the existing items and uses the factory from the last prepare; it does nothing
     * while the factory or the player is null.
     */
    public void addMediaSource(Uri uri) {
        DataSource.Factory factory = dataSourceFactory;
        if (factory != null) {
            ExoPlayer currentPlayer = player;
            if (currentPlayer != null) {
                currentPlayer.addMediaSource(new ProgressiveMediaSource.Factory(factory).createMediaSource(new MediaItem.Builder().setUri(uri).build()));
            }
        }
    }

    public int getAudioSessionId() {
        ExoPlayer currentPlayer = player;
        if (currentPlayer == null) {
            return 0;
        }
        return currentPlayer.getAudioSessionId();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Stops and clears the buffering and play icons without retrying or skipping. The
        // parameter of broadcastBuffering shadows the field, so the buffering field keeps its
        // value here.
        Player.Listener.super.onPlayerError(error);
        player.setPlayWhenReady(false);
        broadcastBuffering(false);
        broadcastPlayState(false);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
        broadcastPlayState(isPlaying);
        if (isPlaying) {
            if (!wakeLock.isHeld()) {
                // The timeout is 1 * 60 * 1000 = 60,000 ms. The isHeld() guard means a second
                // onIsPlayingChanged(true) while held does not restart that timer, so the lock lapses 60,000 ms
                // after it was taken.
                wakeLock.acquire(1 * 60 * 1000L /*1 minute*/);
            }
        } else {
            // The lock is not reference-counted, so this single release frees it however many
            // times it was acquired.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    public long getDurationMs() {
        Player currentPlayer = player;
        if (currentPlayer == null) {
            return 0;
        }
        // ExoPlayer returns C.TIME_UNSET while the duration isn't known yet; 0 means there is no
        // player at all.
        return currentPlayer.getDuration();
    }

    @Override
    public void onCreate() {
        // Order matters: the helpers, audio focus and receivers come first, and the bandwidth
        // meter is built before the player because every data source factory in preparePlayer
        // takes it.
        connectivity = new MainScreenHelper(getApplicationContext());
        offlineStore = new DbHelper(getApplicationContext());

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once, when the service is created, not on each play.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        try {
            registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } catch (Exception e) {
            e.printStackTrace();
        }

        bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.Builder(getApplicationContext()).build();
        player = new ExoPlayer.Builder(getApplicationContext()).build();
        player.addListener(this);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Not reference-counted, so repeated acquires in onIsPlayingChanged need only one release.
        wakeLock.setReferenceCounted(false);

        com.google.android.exoplayer2.audio.AudioAttributes audioAttributes = new com.google.android.exoplayer2.audio.AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build();
        // The true flag makes ExoPlayer request and react to audio focus itself, alongside the
        // manual audioFocusListener.
        player.setAudioAttributes(audioAttributes,true);

        mediaSession = new MediaSessionCompat(this, getResources().getString(R.string.app_name));

        mediaSession.setActive(true);
        mediaSessionConnector = new MediaSessionConnector(mediaSession);
        // The connector forwards media-session transport commands, such as those from headsets or
        // the lock screen, straight to the player.
        mediaSessionConnector.setPlayer(player);

        notificationReceiver = new MediaActionReceiver();
        // From Android 14 a receiver of app broadcasts must say whether other apps may reach it.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // Not exported: apps other than this one cannot deliver these actions to the receiver.
            registerReceiver(notificationReceiver, buildControlFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, buildControlFilter());
        }

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Repeats the unregistering that stopPlayback also does; each block has its own catch, so
        // a failure here doesn't skip releasing the player, session and database below.
        try {
            AppConfig.isPlaying = false;
            try {
                audioManager.abandonAudioFocus(audioFocusListener);
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                unregisterReceiver(phoneStateReceiver);
                unregisterReceiver(becomingNoisyReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            unregisterReceiver(notificationReceiver);
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            // The stop action has released the player already and left it null.
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            mediaSession.release();
            offlineStore.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A START_STICKY restart delivers a null intent, and switching on its null action
            // throws; the catch logs it. Actions not listed here are ignored.
            String action = intent.getAction();
            switch (action) {
                case "action.ACTION_PLAY":
                    preparePlayer();
                    break;
                case "action.ACTION_TOGGLE":
                    togglePlayback();
                    break;
                case "action.ACTION_SEEKTO":
                    // getLong gives 0 when the "seekto" key is absent; with no extras at all the
                    // call throws and is caught below.
                    seekTo(intent.getExtras().getLong("seekto"));
                    break;
                case "action.ACTION_STOP":
                    stopPlayback(intent);
                    break;
                case "action.ACTION_PREVIOUS":
                    // Online mode with no network shows a toast and leaves the index and player as
                    // they are; offline mode skips the check.
                    if (AppConfig.isOnline && !connectivity.isNetworkConnected()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    } else {
                        skipPrevious();
                        // skipPrevious only moves the index or prepares. This seekToDefaultPosition call moves the
                        // player to the new index.
                        player.seekToDefaultPosition(AppConfig.currentPosition);
                    }
                    break;
                case "action.ACTION_NEXT":
                    if (AppConfig.isOnline && !connectivity.isNetworkConnected()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    } else {
                        advanceTrack();
                        player.seekToDefaultPosition(AppConfig.currentPosition);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // With nothing playing the notification is removed and the service leaves the foreground
        // once its task is swiped away.
        super.onTaskRemoved(rootIntent);
        try {
            // Foreground is dropped only when player.isPlaying() is false, so the service stays in the
            // foreground when it is true.
            if (!player.isPlaying()) {
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearPlayState() {
        // Posts a PlayInfoEvent with four empty strings; it runs before each play-state broadcast
        // and each buffering(false) broadcast.
        PlayInfoEvent eventclearplay = new PlayInfoEvent("","","","");
        EventBusProvider.getBus().post(eventclearplay);
    }

    public static Boolean isPlaying() {
        Player currentPlayer = player;
        // False both when nothing plays and when the player has already been released.
        return currentPlayer != null && currentPlayer.isPlaying();
    }

    private void seekTo(long seekTo) {
        // The int cast keeps values up to 2,147,483,647 ms unchanged, and seekTo widens the result
        // back to long.
        player.seekTo((int) seekTo);
    }

    /**
     * Keeps AppConfig.currentPosition in step with the player's own handling of the notification
     * buttons. The action names are the ones ExoPlayer's PlayerNotificationManager uses for its
     * previous, next and stop buttons.
     */
    private class MediaActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.google.android.exoplayer.prev":
                   rewindTrack();
                    break;
                case "com.google.android.exoplayer.stop":
                    stopPlayback(intent);
                    break;
                case "com.google.android.exoplayer.next":
                    skipNext();
                    break;
            }
        }
    }

    /**
     * The remaining listener callbacks only pass their arguments on to the Player.Listener defaults and add
     * nothing else.
     */
    @Override
    public void onCues(List list) {
        Player.Listener.super.onCues(list);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady,playbackState);
    }

    @Override
    public void onPositionDiscontinuity(int playbackState) {
        Player.Listener.super.onPositionDiscontinuity(playbackState);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    public void onIsLoadingChanged(boolean shuffleModeEnabled) {
        Player.Listener.super.onIsLoadingChanged(shuffleModeEnabled);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean enabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(enabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onDeviceVolumeChanged(int reason, boolean reasonDiscontinuity) {
        Player.Listener.super.onDeviceVolumeChanged(reason, reasonDiscontinuity);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands commands) {
        Player.Listener.super.onAvailableCommandsChanged(commands);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int repeatMode) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(repeatMode);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        Player.Listener.super.onTracksChanged(tracks);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem,reason);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady,reason);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException playback) {
        Player.Listener.super.onPlayerErrorChanged(playback);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.Listener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onRepeatModeChanged(int events) {
        Player.Listener.super.onRepeatModeChanged(events);
    }

    @Override
    public void onAudioAttributesChanged(com.google.android.exoplayer2.audio.AudioAttributes player2) {
        Player.Listener.super.onAudioAttributesChanged(player2);
    }

    @Override
    public void onMetadata(com.google.android.exoplayer2.metadata.Metadata player3) {
        Player.Listener.super.onMetadata(player3);
    }

    @Override
    public void onCues(com.google.android.exoplayer2.text.CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onDeviceInfoChanged(com.google.android.exoplayer2.DeviceInfo players) {
        Player.Listener.super.onDeviceInfoChanged(players);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters position) {
        Player.Listener.super.onPlaybackParametersChanged(position);
    }

}
