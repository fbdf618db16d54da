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

import f5.e_2;
import f5.f_2;

import g5.k_2;
import g5.t_2;

import h5.n0_2;

import i5.z_2;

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

import l3.l2_2;
import l3.l3_2;
import l3.o2_2;
import l3.p2_2;
import l3.q3_2;
import l3.r2_2;
import l3.r_2;
import l3.u1_2;
import l3.z1_2;

import n4.f0_2;
import n4.s_2;

import q3.a_2;

public class PlayerService extends IntentService implements p2_2.d_2 {

    static PlayerService instance;
    public static r_2 player;
    Bitmap artwork;
    a_2 mediaSessionConnector;
    MediaSessionCompat mediaSession;
    e_2 notificationManager;
    PowerManager.WakeLock wakeLock;
    public static k_2.a_2 dataSourceFactory;
    SecretKeySpec secretKey;
    Cipher cipher = null;
    byte[] keyBytes = "YOUR_AES_KEY_16B".getBytes();
    byte[] ivBytes = "YOUR_AES_IV_16BY".getBytes();
    AudioManager audioManager;
    ComponentName mediaButtonReceiver;
    g5.r_2 bandwidthMeter;
    MainScreenHelper connectivity;
    DbHelper offlineStore;
    Boolean buffering = false;
    MediaActionReceiver notificationReceiver;
    e_2.b_2 artworkCallback;
    e_2.g_2 notificationListener
            = new e_2.g_2() {
        @Override
        public void a(int i, Notification notification, boolean b) {
            // Foreground is entered only when b is true. When b is false the foreground state is
            // left as it is.
            if (b) {
                startForeground(i, notification);
            }
        }

        @Override
        public void b(int i, boolean b) {
        }
    };
    e_2.e_3 notificationAdapter
            = new e_2.e_3() {
        @Override
        public PendingIntent a(p2_2 player) {
            Intent notificationIntent = new Intent(PlayerService.this, SplashActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.putExtra("isnoti", true);
            // Android 12 and later require a mutability flag on PendingIntent. The extra
            // isnoti=true travels with the launch intent.
            return PendingIntent.getActivity(PlayerService.this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        @Override
        public CharSequence c(p2_2 player) {
            return f_2.a(this, player);
        }
        @Override
        public CharSequence d(p2_2 player) {
            // Title and description follow AppConfig.currentPosition, not the player. An empty
            // songList throws IndexOutOfBoundsException here.
            return AppConfig.songList.get(AppConfig.currentPosition).getTitle();
        }
        @Override
        public CharSequence e(p2_2 player) {
            return AppConfig.songList.get(AppConfig.currentPosition).getDescription();
        }
        @Override
        public Bitmap b(p2_2 player, e_2.b_2 callback) {
            // The callback is kept so loadArtwork can push the bitmap when it arrives. Until then
            // the current field is returned, which is null before the first load.
            artworkCallback = callback;
            return artwork;
        }
    };
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            try {
                if (player.h()) { // Do not run this code if music not playing already
                    // Only off-hook and ringing pause playback. Returning to idle does not resume
                    // it. A missing state extra throws and is caught.
                    if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        player.y(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (player.h()) { // Do not run this code if music not playing already
                    togglePlayback();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            try {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Both transient and permanent loss pause playback. Regaining focus does not
                    // resume it, and a duck request is ignored.
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // Loss of audio focus
                        // pause playback
                        if (player.h()) {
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
        if (player.h()) {
            player.y(false);
        } else {
            player.y(true);
        }

        // Broadcasts the state read back from player.h() after the change, not the requested
        // value.
        broadcastPlayState(player.h());
    }

    private void sendViewAndLoadArtwork() {
        // Runs on a background thread because Android forbids network calls on the main thread.
        // The view is only posted when online, but artwork loads in both modes.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... args) {

                // Report the view of the current song to the API, then load its artwork for the notification
                    try {
                        if (AppConfig.isOnline) {
                            ApiClient.post("https://server.example/app/public/api/v1/song_view", connectivity.buildApiRequest("https://server.example/app/public/api/v1/song_view", 0, "", AppConfig.songList.get(AppConfig.currentPosition).getId(), "", "", "", "",
                                    "", "", "", "", "", "",
                                    "", new ApiParamsBuilder(getApplicationContext()).build(), "", null));
                        }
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
     * These actions match the cases in MediaActionReceiver. The filter is registered in onCreate
     * and unregistered in onDestroy.
     */
    private IntentFilter buildControlFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.google.android.exoplayer.prev");
        intentFilter.addAction("com.google.android.exoplayer.next");
        intentFilter.addAction("com.google.android.exoplayer.next");
        intentFilter.addAction("com.google.android.exoplayer.stop");
        return intentFilter;
    }

    private void updateActivityPlaying(boolean isPlaying) {
        try {
            ((BaseActivity) AppConfig.currentActivity).setPlaying(isPlaying);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void broadcastPlayState(Boolean playState) {
        try {
            // An empty PlayInfoEvent is posted before the new status, so the UI clears first.
            clearPlayState();
            updateActivityPlaying(playState);
            StatusEvent eventplay = new StatusEvent(playState, "playicon");
            EventBusProvider.getBus().post(eventplay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification() {

        // The channel id is the app name string. Id 111111 is the id startForeground receives
        // through notificationListener.
        String chennelid = getResources().getString(R.string.app_name);
        notificationManager = new e_2.c_2(
                this,
                111111,
                chennelid)
                .g(notificationListener)
                .e(notificationAdapter)
                .c(4)
                .k(R.mipmap.app_icon)
                .b(R.string.app_name)
                .f(R.mipmap.ic_noti_next)
                .j(R.mipmap.ic_noti_previous)
                .i(R.mipmap.ic_noti_play)
                .h(R.mipmap.ic_noti_pause)
                .d(R.string.app_name)
                .a();
        notificationManager.v(player);
        notificationManager.w(2);
        notificationManager.A(true);
        notificationManager.x(false);
        notificationManager.D(false);
        notificationManager.y(true);
        notificationManager.B(true);
        notificationManager.E(true);
        notificationManager.z(true);
        notificationManager.C(true);
        notificationManager.u(mediaSession.getSessionToken());
        sendViewAndLoadArtwork();
    }

    private void loadArtwork(String artworkUrl) {
        try {

            if (AppConfig.isOnline) {
                URL displayUrl = new URL(artworkUrl);
                HttpURLConnection theConnection = null;
                InputStream input = null;
                // The https branch differs only by the cast. Any other scheme goes through the
                // plain HttpURLConnection path.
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
                // decodeStream returns null for undecodable data, and that null is passed to the
                // callback. An IOException skips the callback and keeps the previous artwork.
                artwork = BitmapFactory.decodeStream(input);
                input.close();
                theConnection.disconnect();
            } else {
                try {
                    // Offline, the image field is read as a content Uri. Any failure falls back to
                    // the bundled placeholder.
                    artwork = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(artworkUrl));
                } catch (Exception e) {
                    artwork = BitmapFactory.decodeResource(this.getResources(), R.drawable.placeholder_song);
                }
            }
            if (artworkCallback != null) {
                artworkCallback.a(artwork);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static PlayerService getInstance() {
        if (instance == null) {
            instance = new PlayerService();

        }
        return instance;
    }

    public PlayerService() {
        super(null);
    }

    /**
     * The whole player list is replaced from AppConfig.songList in order, so a songList index and
     * a player index point at the same song.
     */
    private void buildMediaSources() {
        ArrayList<s_2> mediaSources = new ArrayList<>();
        for (Song track : AppConfig.songList) {
            Uri uri = Uri.parse(track.getUrl());
            mediaSources.add(new f0_2.b_2(dataSourceFactory)
                    .b(new u1_2.c_2().e(uri).a()));
        }
        player.u(mediaSources);
    }

    private void advanceTrack() {
        buffering = true;
        broadcastBuffering(true);
        if (AppConfig.isShuffle) {
            // Shuffle picks any index: nextInt((size - 1 - 0) + 1) + 0 is nextInt(size), so a list
            // of 5 gives 0..4 and the current song may be picked again. An empty list makes
            // nextInt(0) throw IllegalArgumentException, which onStartCommand catches.
            AppConfig.currentPosition = new Random().nextInt((AppConfig.songList.size() - 1 - 0) + 1) + 0;
        } else {
            if (AppConfig.currentPosition < AppConfig.songList.size() - 1) {
                AppConfig.currentPosition++;
            } else {
                AppConfig.currentPosition = 0;
            }
        }
        // When player.t() is zero, preparePlayer builds the sources and jumps to the index.
        // Otherwise only y(true) runs here, and the caller applies the new index with z.
        if (player.t() != 0) {
            player.y(true);
        } else {
            preparePlayer();
        }
    }

    /**
     * Moves only the index, wrapping after the last song. Unlike advanceTrack it never calls the
     * player.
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
     * Runs from J on reason 0. Repeat replays the same index through z. Shuffle jumps to a random
     * index. In plain order only AppConfig.currentPosition moves, wrapping after the last song,
     * and the player is not called.
     */
    private void onTrackEnded() {
        if (AppConfig.isRepeat) {
            player.z(AppConfig.currentPosition);
        } else if (AppConfig.isShuffle) {
            AppConfig.currentPosition = new Random().nextInt((AppConfig.songList.size() - 1 - 0) + 1) + 0;
            player.z(AppConfig.currentPosition);
        } else {
            if (AppConfig.currentPosition < AppConfig.songList.size() - 1) {
                AppConfig.currentPosition++;
            } else {
                AppConfig.currentPosition = 0;
            }
        }
        AppConfig.isPlaying = true;
        broadcastBuffering(false);
        // Subscribers receive the Song itself for the new current position.
        EventBusProvider.getBus().post(AppConfig.songList.get(AppConfig.currentPosition));

        // Finally send the view request
        if (notificationManager == null) {
            showNotification();
        } else {
            sendViewAndLoadArtwork();
        }
    }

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
        if (player.t() != 0) {
            player.y(true);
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
        if (AppConfig.currentPosition > 0 && player.getCurrentPosition() <= 3000) {
            AppConfig.currentPosition--;
        }
    }

    private void broadcastBuffering(Boolean buffering) {
        if (!buffering) {
            clearPlayState();
        }
        StatusEvent bufferEvent = new StatusEvent(buffering, "buffer");
        EventBusProvider.getBus().post(bufferEvent);
    }

    private void preparePlayer() {

        broadcastBuffering(true);
        buffering = true;
        try {
            // Offline downloaded files are decrypted on the fly, everything else uses the default data source
            if (!AppConfig.isOnline && AppConfig.isDownloaded) {
                // The cipher is built once and reused. If init throws, cipher stays null, null is
                // passed to the factory, and the next call tries again.
                if (cipher == null) {
                    secretKey = new SecretKeySpec(keyBytes, "AES");
                    try {
                        // CTR is a stream mode, so NoPadding is required and the decrypted length
                        // equals the stored length. 16-byte key and IV arrays give AES-128.
                        cipher = Cipher.getInstance("AES/CTR/NoPadding");
                        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(ivBytes));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dataSourceFactory = new EncryptedDataSourceFactory(cipher, secretKey, new IvParameterSpec(ivBytes),bandwidthMeter);
            } else {
                dataSourceFactory = new t_2(
                        getApplicationContext(),n0_2.g0(getApplicationContext(),"lecture_player"), bandwidthMeter);
            }

            // Rebuild the media sources when a reload is requested, the playlist is empty or the position is out of range
            if (AppConfig.reloadPlaylist || player.t() == 0 || AppConfig.currentPosition >= player.t()) {
                buildMediaSources();
            }

            // Finally start preparing the player
            player.z(AppConfig.currentPosition);
            player.H();
            player.y(true);


            // Only songs that are not downloaded are saved to recents, together with the online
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
     * The play state is broadcast before release. player is then nulled, so isPlaying(),
     * getDurationMs() and getAudioSessionId() fall back to false or 0.
     */
    private void stopPlayback(Intent mIntent) {
        try {
            AppConfig.isPlaying = false;
            player.y(false);
            broadcastPlayState(false);
            player.stop();
            player.release();
            player = null;
            // A separate try lets stopService, stopForeground and stopSelf still run if an
            // unregister throws, for example on a receiver that is not registered.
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
    public void J(p2_2.e_2 oldPosition, p2_2.e_2 newPosition, int reason) {
        r2_2.v(this, oldPosition, newPosition, reason);
        // 0: automatic transition to the next item
        if (reason == 0) {
            onTrackEnded();
        }
    }

    @Override
    public void K(int state) {
        r2_2.p(this, state);
        // 3: player is ready
        if (state == 3) {
            player.P();
            // The buffering flag makes this block run once per buffering request. Later ready
            // states with buffering false post no song event and touch no notification.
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
     * Copies both statics into locals so that a null set by stopPlayback between the check and the
     * use cannot reach the call. Does nothing when either is null.
     */
    public void addMediaSource(Uri uri) {
        k_2.a_2 factory = dataSourceFactory;
        if (factory != null) {
            r_2 currentPlayer = player;
            if (currentPlayer != null) {
                currentPlayer.s(new f0_2.b_2(factory).b(new u1_2.c_2().e(uri).a()));
            }
        }
    }

    public int getAudioSessionId() {
        r_2 currentPlayer = player;
        if (currentPlayer == null) {
            return 0;
        }
        return currentPlayer.getAudioSessionId();
    }

    @Override
    public void i0(l2_2 error) {
        r2_2.r(this, error);
        // On error, playback is paused and both the buffering state and the play state are
        // cleared.
        player.y(false);
        broadcastBuffering(false);
        broadcastPlayState(false);
    }

    @Override
    public void m0(boolean isPlaying) {
        r2_2.i(this, isPlaying);
        broadcastPlayState(isPlaying);
        if (isPlaying) {
            if (!wakeLock.isHeld()) {
                // The timeout is 1 * 60 * 1000 = 60,000 ms. The isHeld() guard means a second
                // m0(true) while held does not restart that timer, so the lock lapses 60,000 ms
                // after it was taken.
                wakeLock.acquire(1 * 60 * 1000L /*1 minute*/);
            }
        } else {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    public long getDurationMs() {
        p2_2 currentPlayer = player;
        if (currentPlayer == null) {
            return 0;
        }
        return currentPlayer.getDuration();
    }

    @Override
    public void onCreate() {
        connectivity = new MainScreenHelper(getApplicationContext());
        offlineStore = new DbHelper(getApplicationContext());

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once, at creation, not on each play.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
        // If registering fails, the rest of onCreate still runs.
        try {
            registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            registerReceiver(becomingNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } catch (Exception e) {
            e.printStackTrace();
        }

        bandwidthMeter = new g5.r_2();
        player = new r_2.b_2(getApplicationContext()).e();
        player.b(this);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Not reference counted, so one release() frees the lock however many acquire() calls came
        // before it.
        wakeLock.setReferenceCounted(false);

        n3.e_2 audioAttributes = new n3.e_2.e_3()
                .f(1)
                .c(2)
                .a();
        player.p(audioAttributes,true);

        mediaSession = new MediaSessionCompat(this, getResources().getString(R.string.app_name));

        mediaSession.setActive(true);
        mediaSessionConnector = new a_2(mediaSession);
        mediaSessionConnector.I(player);

        notificationReceiver = new MediaActionReceiver();
        // From Android 14 a receiver of app broadcasts must say whether other apps may reach it.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            registerReceiver(notificationReceiver, buildControlFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, buildControlFilter());
        }

        super.onCreate();
    }

    @Override
    public void onDestroy() {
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
            String action = intent.getAction();
            switch (action) {
                case "action.ACTION_PLAY":
                    preparePlayer();
                    break;
                case "action.ACTION_TOGGLE":
                    togglePlayback();
                    break;
                case "action.ACTION_SEEKTO":
                    seekTo(intent.getExtras().getLong("seekto"));
                    break;
                case "action.ACTION_STOP":
                    stopPlayback(intent);
                    break;
                case "action.ACTION_PREVIOUS":
                    // Streaming needs a network, so skipping is refused with a toast when online
                    // mode has no connection. Downloaded playback skips without that check.
                    if (AppConfig.isOnline && !connectivity.isNetworkConnected()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    } else {
                        skipPrevious();
                        // skipPrevious only moves the index or prepares. This z call moves the
                        // player to the new index.
                        player.z(AppConfig.currentPosition);
                    }
                    break;
                case "action.ACTION_NEXT":
                    if (AppConfig.isOnline && !connectivity.isNetworkConnected()) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    } else {
                        advanceTrack();
                        player.z(AppConfig.currentPosition);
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
        super.onTaskRemoved(rootIntent);
        try {
            // Foreground is dropped only when player.h() is false, so the service stays in the
            // foreground when it is true.
            if (!player.h()) {
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearPlayState() {
        PlayInfoEvent eventclearplay = new PlayInfoEvent("","","","");
        EventBusProvider.getBus().post(eventclearplay);
    }

    /**
     * Returns false when the player has been released.
     */
    public static Boolean isPlaying() {
        p2_2 currentPlayer = player;
        return currentPlayer != null && currentPlayer.h();
    }

    private void seekTo(long seekTo) {
        // The cast truncates past Integer.MAX_VALUE, which is 2,147,483,647 ms, about 24.8 days.
        player.B0((int) seekTo);
    }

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
     * The remaining listener callbacks only pass their arguments on to r2_2 and add nothing else.
     */
    @Override
    public void q(List list) {
        r2_2.c(this, list);
    }

    @Override
    public void d0(boolean playWhenReady, int playbackState) {
        r2_2.n(this, playWhenReady,playbackState);
    }

    @Override
    public void B(int playbackState) {
        r2_2.u(this, playbackState);
    }

    @Override
    public void A(boolean isLoading) {
        r2_2.j(this, isLoading);
    }

    @Override
    public void O(boolean shuffleModeEnabled) {
        r2_2.z(this, shuffleModeEnabled);
    }

    @Override
    public void F(boolean shuffleModeEnabled) {
        r2_2.h(this, shuffleModeEnabled);
    }

    @Override
    public void a(boolean enabled) {
        r2_2.A(this, enabled);
    }

    @Override
    public void g0(int width, int height) {
        r2_2.B(this, width, height);
    }

    @Override
    public void v(z_2 videoSize) {
        r2_2.E(this, videoSize);
    }

    @Override
    public void S(int reason, boolean reasonDiscontinuity) {
        r2_2.f(this, reason, reasonDiscontinuity);
    }

    @Override
    public void X(p2_2.b_2 commands) {
        r2_2.b(this, commands);
    }

    @Override
    public void C(p2_2 player, p2_2.c_2 events) {
        r2_2.g(this, player, events);
    }

    @Override
    public void G() {
        r2_2.y(this);
    }

    @Override
    public void y(int repeatMode) {
        r2_2.q(this, repeatMode);
    }

    @Override
    public void T(q3_2 tracks) {
        r2_2.D(this, tracks);
    }

    @Override
    public void Y() {
        r2_2.w(this);
    }

    @Override
    public void e0(u1_2 mediaItem, int reason) {
        r2_2.k(this, mediaItem,reason);
    }

    @Override
    public void U(boolean playWhenReady, int reason) {
        r2_2.t(this, playWhenReady,reason);
    }

    @Override
    public void h0(l2_2 playback) {
        r2_2.s(this, playback);
    }

    @Override
    public void c0(z1_2 mediaMetadata) {
        r2_2.l(this, mediaMetadata);
    }

    @Override
    public void H(l3_2 timeline, int reason) {
        r2_2.C(this, timeline, reason);
    }

    @Override
    public void G0(int events) {
        r2_2.x(this, events);
    }

    @Override
    public void E(n3.e_2 player2) {
        r2_2.a(this, player2);
    }

    @Override
    public void p(e4.a_2 player3) {
        r2_2.m(this, player3);
    }

    @Override
    public void m(u4.e_2 cueGroup) {
        r2_2.d(this, cueGroup);
    }

    @Override
    public void D(l3.o_2 players) {
        r2_2.e(this, players);
    }

    @Override
    public void f(o2_2 position) {
        r2_2.o(this, position);
    }

}
