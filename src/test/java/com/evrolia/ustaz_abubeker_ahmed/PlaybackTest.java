/*
 * Drives the app's playback service through the intents, notification actions, media button and
 * system broadcasts that start or interrupt it, then checks that the static player, AppConfig's
 * queue position and the posted notification agree. Most tests begin with tapSong, which plays a
 * row of a category list; later steps go through command or pressNotificationButton, and both idle
 * the main looper so the service's reaction has run before anything is asserted. The player is
 * shared through the static PlayerService.player, which the base class releases after each test.
 * Loading, track ends and positions advance only while playUntil moves the clock, so waits on them
 * use playUntil rather than waitFor.
 */
package com.evrolia.ustaz_abubeker_ahmed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.evrolia.utils.MediaButtonIntentReceiver;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.helpers.AppConfig;
import app.helpers.DbHelper;
import items.Song;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowClockedAudioTrack.class)
/** Playback jobs: PlayerService over the player, started as a song list of the app starts it. */
public class PlaybackTest extends ServerTestBase {

    /**
     * Opens the "Lectures" category, taps a row, leaves the screen (its frames would move the test clock) and runs
     * the service intent that the tap started, until READY.
     */
    private PlayerService tapSong(int row) {
        // Robolectric records the service start that the tap makes instead of running it, so the
        // intent is read back below.
        tap(songs(R.string.categories, "1").findViewById(R.id.rv_song_by_cat), row);
        closeActivities();
        // startedService fails unless the first recorded service intent targets PlayerService with
        // the play action; that intent is then run on a newly created service, as the system
        // would.
        PlayerService service = start(PlayerService.class, startedService(PlayerService.class, "action.ACTION_PLAY"));
        waitReady();
        return service;
    }

    private static void waitReady() {
        playUntil(() -> PlayerService.player.getPlaybackState() == Player.STATE_READY);
    }

    private void command(PlayerService service, Intent intent) {
        // Start id 2 follows the id 1 used by start(); idle runs what the service posted, so
        // callers can assert right after.
        service.onStartCommand(intent, 0, 2);
        idle();
    }

    private void command(PlayerService service, String action) {
        command(service, new Intent(app, PlayerService.class).setAction(action));
    }

    private Notification notification() {
        // Null once the notification under this id is cancelled, which the stop test relies on.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(111111);
    }

    private String notificationTitle() {
        return notification() == null ? null : String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private void pressNotificationButton(String title) throws Exception {
        // Every action with that exact title is sent, and a title that matches none sends nothing;
        // a missing notification fails here with a NullPointerException.
        for (Notification.Action action : notification().actions) {
            if (action.title.toString().equals(title)) {
                action.actionIntent.send();
            }
        }
        idle();
    }

    /**
     * All four views of "what plays" must agree: AppConfig's index, the player's item index, the
     * notification title and the playing flag.
     */
    private void assertPlaying(int position) {
        assertEquals(position, AppConfig.currentPosition);
        assertEquals(position, PlayerService.player.getCurrentMediaItemIndex());
        assertEquals(AppConfig.songList.get(position).getTitle(), notificationTitle());
        assertTrue(PlayerService.isPlaying());
    }

    @Test
    public void tapPlaysTheSongShowsItCountsItAndSavesItAsRecent() {
        tapSong(1);
        assertEquals("Patience in Hardship", AppConfig.songList.get(1).getTitle());
        assertPlaying(1);
        // The count is read from the list before the tap; the service counts the view on the
        // server later, so the server is polled until it shows one more.
        int listed = Integer.parseInt(AppConfig.songList.get(1).getViews());
        waitFor(() -> serverSong("2").get("views").getAsInt() == listed + 1);
        // Row 1 is the song with server id "2", and that id is what the local database holds under
        // the key "200".
        assertEquals("2", new DbHelper(app).getValue("200"));
    }

    @Test
    public void toggleAndMediaButtonPauseAndResume() {
        PlayerService service = tapSong(0);
        command(service, "action.ACTION_TOGGLE");
        assertFalse(PlayerService.isPlaying());
        command(service, "action.ACTION_TOGGLE");
        assertTrue(PlayerService.isPlaying());

        // The receiver turns the play/pause key into a service start with the toggle action; that
        // recorded intent is then run by hand. After pause and resume in the previous steps the
        // player is playing, so this third toggle pauses it.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        new MediaButtonIntentReceiver().onReceive(app, button);
        command(service, startedService(PlayerService.class, "action.ACTION_TOGGLE"));
        assertFalse(PlayerService.isPlaying());
    }

    @Test
    public void nextAndPreviousWrapAndAreRefusedOnlineWithoutNetwork() throws Exception {
        PlayerService service = tapSong(0);
        int last = AppConfig.songList.size() - 1;
        // Previous from row 0 wraps to the last row, and next from the last row wraps back to 0;
        // each change loads a new item, hence waitReady.
        command(service, "action.ACTION_PREVIOUS");
        waitReady();
        assertPlaying(last);
        command(service, "action.ACTION_NEXT");
        waitReady();
        assertPlaying(0);
        pressNotificationButton("Next");
        waitReady();
        assertPlaying(1);

        // With no active network while AppConfig.isOnline is set, both skips are refused: next
        // shows the not-connected toast and previous leaves row 1 playing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        command(service, "action.ACTION_NEXT");
        assertEquals(app.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
        command(service, "action.ACTION_PREVIOUS");
        assertPlaying(1);
    }

    @Test
    public void seekMovesThePosition() {
        PlayerService service = tapSong(0);
        // The clock moves in 10 ms steps while the player reloads at the new position, so it is
        // checked as just past 600 ms and not as exactly 600.
        command(service, new Intent(app, PlayerService.class).setAction("action.ACTION_SEEKTO").putExtra("seekto", 600L));
        waitReady();
        long position = PlayerService.player.getCurrentPosition();
        assertTrue(position >= 600 && position < 1000);
        assertPlaying(0);
    }

    @Test
    public void endOfSongPlaysNextOrSameOnRepeatOrRandomOnShuffle() {
        tapSong(0);
        // A one-element array, so the anonymous listener can count; only automatic transitions at
        // a song's end are counted, not seeks or skips.
        int[] ends = {0};
        PlayerService.player.addListener(new Player.Listener() {
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                    ends[0]++;
                }
            }
        });
        playUntil(() -> ends[0] == 1);
        waitReady();
        assertPlaying(1);

        // With repeat on, the next end replays row 1.
        AppConfig.isRepeat = true;
        playUntil(() -> ends[0] == 2);
        waitReady();
        assertPlaying(1);

        AppConfig.isRepeat = false;
        // Shuffle picks the next row at random, so only agreement with whatever
        // AppConfig.currentPosition became is checked.
        AppConfig.isShuffle = true;
        playUntil(() -> ends[0] == 3);
        waitReady();
        assertPlaying(AppConfig.currentPosition);
    }

    @Test
    public void stopReleasesThePlayerAndTheNotification() throws Exception {
        PlayerService service = tapSong(0);
        pressNotificationButton("Stop");
        // The stop action clears the static player, cancels the notification and stops the service
        // itself.
        assertNull(PlayerService.player);
        assertNull(notificationTitle());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void destroyWithoutTheStopActionReleasesThePlayer() {
        PlayerService service = tapSong(0);
        // The reference is kept because onDestroy clears the static field; the old instance must
        // have stopped playing.
        ExoPlayer player = PlayerService.player;
        service.onDestroy();
        assertNull(PlayerService.player);
        assertFalse(player.isPlaying());
    }

    /** As the player does, the notification's previous goes back a song only in its first 3 s and not from the first. */
    @Test
    public void notificationPreviousRestartsTheSongPastItsFirstSecondsAndTheFirstSong() throws Exception {
        // Two offline songs on the same 10 s file, starting at the second, played past 3 s. The
        // first Previous (past 3 s) restarts row 1, the second (now under 3 s) goes to row 0, the
        // third (at the first song) restarts row 0.
        File file = longTone();
        for (String title : new String[] {"First", "Second"}) {
            AppConfig.songList.add(new Song("1", "Artist", file.getPath(), "", title, "", "00:10", "0", "0", "0", false));
        }
        AppConfig.isOnline = false;
        AppConfig.currentPosition = 1;
        start(PlayerService.class, new Intent(app, PlayerService.class).setAction("action.ACTION_PLAY"));
        playUntil(() -> PlayerService.player.getCurrentPosition() > 3000);
        for (int position : new int[] {1, 0, 0}) {
            pressNotificationButton("Previous");
            waitReady();
            assertPlaying(position);
        }
    }

    @Test
    public void callNoisyAudioAndFocusLossPause() {
        PlayerService service = tapSong(0);
        // Each interruption leaves the player paused, so a toggle resumes it before the next one
        // is tried.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle();
        assertFalse(PlayerService.isPlaying());

        command(service, "action.ACTION_TOGGLE");
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(PlayerService.isPlaying());

        command(service, "action.ACTION_TOGGLE");
        assertTrue(PlayerService.isPlaying());
        // The focus listener is taken from the last focus request the app made, and a permanent
        // loss is delivered to it directly.
        shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertFalse(PlayerService.isPlaying());
    }

    /** Plays, as the downloads list does, a server WAV encrypted as downloads are, with the given key. */
    private void playDownload(String key) throws Exception {
        // The file is encrypted with aes, with the IV the base class uses; the song gets an empty
        // URL and a file path, and the downloaded and reload flags make the service play from that
        // file.
        File file = File.createTempFile("1_song", ".wav");
        file.deleteOnExit();
        Files.write(file.toPath(), aes(key, Files.readAllBytes(new File("stubs/server/media/tone_a.wav").toPath())));
        Song song = new Song("1", "Artist", "", "", "Downloaded", "", "00:01", "0", "0", "0", false);
        song.setFilePath(file.getPath());
        AppConfig.songList.clear();
        AppConfig.songList.add(song);
        AppConfig.isOnline = false;
        AppConfig.isDownloaded = true;
        AppConfig.reloadPlaylist = true;
        start(PlayerService.class, new Intent(app, PlayerService.class).setAction("action.ACTION_PLAY"));
        // Waiting only for the end of buffering lets the test see either READY or the IDLE state
        // the player is left in when it fails.
        playUntil(() -> PlayerService.player.getPlaybackState() != Player.STATE_BUFFERING);
    }

    @Test
    public void downloadedFilePlaysDecryptedAndAWronglyKeyedOneFails() throws Exception {
        playDownload("YOUR_AES_KEY_16B");
        assertPlaying(0);
        // The server's tone lasts 1000 ms once it is decrypted with the matching key.
        assertEquals(1000, PlayerService.player.getDuration());
        // Released and cleared as the base class's teardown does, so the second run starts without
        // the first player.
        PlayerService.player.release();
        PlayerService.player = null;

        // A key that does not match decrypts to bytes that are not a WAV, so the player stays IDLE
        // and does not play.
        playDownload("WRONG_AES_KEY_16");
        assertEquals(Player.STATE_IDLE, PlayerService.player.getPlaybackState());
        assertFalse(PlayerService.isPlaying());
    }
}
