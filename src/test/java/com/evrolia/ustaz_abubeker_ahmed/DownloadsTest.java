/*
 * Checks the app's offline features: downloading songs through DownloadService and storing them
 * encrypted; listing, filtering and playing downloads; building local playlists from song rows;
 * and reading device songs from a media store. Robolectric only records started services and
 * activities, so the tests take the recorded intents from the shadow application and hand them to
 * the service or activity by hand. Playback is judged by the static AppConfig fields a row tap
 * fills and by the PlayerService intent it starts. MediaProvider backs the device-music test with
 * an in-memory SQLite table.
 */
package com.evrolia.ustaz_abubeker_ahmed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.artists.MyPlaylistFragment;
import app.helpers.AppConfig;
import app.helpers.DbHelper;
import items.Song;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads, local playlists and device music, as a user runs them on the stand-in server. */
public class DownloadsTest extends ServerTestBase {

    @Test
    public void downloadTwoSongs() throws Exception {
        // The song rows of category 1. Its first two rows are songs 1 and 2, as the download
        // checks below show.
        RecyclerView rows = songs(R.string.categories, "1").findViewById(R.id.rv_song_by_cat);
        rows.getChildAt(0).findViewById(R.id.btn_song_download).performClick();
        // The first tap sends a START intent, with which the service is created and run here. The
        // second tap sends ADD, which is passed to the running service with start id 2.
        DownloadService service = start(DownloadService.class,
                startedService(DownloadService.class, "com.mydownload.action.START"));
        rows.getChildAt(1).findViewById(R.id.btn_song_download).performClick();
        service.onStartCommand(startedService(DownloadService.class, "com.mydownload.action.ADD"), 0, 2);
        // Both files must be finished before the temp folder is listed.
        waitFor(() -> !DownloadService.isDownloading());

        // Names begin with the song id and an underscore, so sorting puts song 1's file before
        // song 2's.
        File[] files = new File(app.getExternalFilesDir(""), "temp").listFiles();
        Arrays.sort(files);
        assertEquals(2, files.length);
        String[] audio = {"tone_b.wav", "tone_c.wav"};
        for (int i = 0; i < 2; i++) {
            assertTrue(files[i].getName().startsWith((i + 1) + "_"));
            byte[] stored = Files.readAllBytes(files[i].toPath());
            byte[] served = Files.readAllBytes(new File("stubs/server/media", audio[i]).toPath());
            // The stored bytes must differ from the served audio yet decrypt back to it with aes,
            // so downloads are kept encrypted.
            assertFalse(Arrays.equals(served, stored));
            assertArrayEquals(served, aes("YOUR_AES_KEY_16B", stored));
        }
        // The data file counts 7 and 14 downloads for songs 1 and 2.
        waitFor(() -> serverSong("1").get("downloads").getAsInt() == 8
                && serverSong("2").get("downloads").getAsInt() == 15);

        // DownloadActivity lists both downloaded titles, in whatever order the files come.
        RecyclerView listed = open(DownloadActivity.class, null).findViewById(R.id.rv_song_by_cat);
        waitFor(() -> listed.getChildCount() == 2);
        assertEquals(set("The Value of Time", "Patience in Hardship"), titles(listed, R.id.tv_download_title));

        // Tapping download again on song 1 only toasts that it is already downloaded, and no
        // service intent is started.
        rows.getChildAt(0).findViewById(R.id.btn_song_download).performClick();
        assertEquals(app.getString(R.string.already_download), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void filterDownloads() throws Exception {
        Activity downloads = downloadsOf12And2();
        RecyclerView rows = downloads.findViewById(R.id.rv_song_by_cat);
        search(downloads, "humil", false);
        // "humil" matches "Humility" despite the capital H, so the filter ignores case.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(set("Humility"), titles(rows, R.id.tv_download_title));
        search(downloads, "", false);
        waitFor(() -> rows.getChildCount() == 2);
    }

    @Test
    public void playDownload() throws Exception {
        RecyclerView rows = downloadsOf12And2().findViewById(R.id.rv_song_by_cat);
        // Rows follow the order on disk, so the Humility row is found by its title rather than a
        // fixed position.
        tap(rows, rowTexts(rows, R.id.tv_download_title).indexOf("Humility"));
        // The queue holds the two listed downloads, not song 1, whose file is missing.
        assertEquals(2, AppConfig.songList.size());
        Song played = AppConfig.songList.get(AppConfig.currentPosition);
        assertEquals("Humility", played.getTitle());
        // The URL played is the local file, 12_777.mp3 in the temp folder.
        assertTrue(played.getUrl().endsWith("temp" + File.separator + "12_777.mp3"));
        assertTrue(AppConfig.isDownloaded);
        assertFalse(AppConfig.isOnline);
        startedService(PlayerService.class, "action.ACTION_PLAY");
    }

    @Test
    public void playlistFromSongRowsOpenedAndPlayed() {
        RecyclerView rows = songs(R.string.categories, "1").findViewById(R.id.rv_song_by_cat);
        rows.getChildAt(0).findViewById(R.id.btn_song_add_playlist).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // With no playlists yet, the sheet shows its empty text.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_empty_dialog_playlist).getVisibility());
        sheet.findViewById(R.id.button_create_playlist).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        // Adding with an empty name toasts a prompt and keeps the dialog open.
        create.findViewById(R.id.button_add_playlist).performClick();
        assertEquals(app.getString(R.string.enter_playlist_name), ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());
        ((EditText) create.findViewById(R.id.et_add_playlist)).setText("Road trip");
        create.findViewById(R.id.button_add_playlist).performClick();
        // Adds the row's song to the new playlist; the toast ends with the playlist's name.
        tapFirstPlaylist();
        assertEquals(app.getString(R.string.song_add_to_playlist) + "Road trip", ShadowToast.getTextOfLatestToast());
        // The second song goes to the same, still only, playlist.
        rows.getChildAt(1).findViewById(R.id.btn_song_add_playlist).performClick();
        tapFirstPlaylist();

        RecyclerView grid = myPlaylists();
        assertEquals(List.of("Road trip"), rowTexts(grid, R.id.tv_playlist_name));
        tap(grid, 0);
        // The grid tap starts SongByOFFPlaylistActivity, and the recorded intent is used to open
        // it.
        RecyclerView playlist = open(SongByOFFPlaylistActivity.class, startedActivity(SongByOFFPlaylistActivity.class))
                .findViewById(R.id.rv_song_by_cat);
        idle();
        assertEquals(List.of("The Value of Time", "Patience in Hardship"), rowTexts(playlist, R.id.tv_song_title));
        // The flags are set opposite to what playing a playlist song must leave, so the checks
        // below prove the tap resets them.
        AppConfig.isOnline = false;
        AppConfig.isDownloaded = true;
        tap(playlist, 1);
        // The whole playlist becomes the queue in order, with the tapped second row as current.
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(AppConfig.songList.get(0).getId(),
                AppConfig.songList.get(1).getId()));
        assertEquals(1, AppConfig.currentPosition);
        assertTrue(AppConfig.isOnline);
        assertFalse(AppConfig.isDownloaded);
        startedService(PlayerService.class, "action.ACTION_PLAY");
    }

    @Test
    public void filterMyPlaylists() {
        RecyclerView grid = myPlaylists();
        // The grid's context is the MainActivity that holds it.
        Activity main = (Activity) grid.getContext();
        for (String name : new String[]{"Road trip", "Night talks"}) {
            // Each pass creates one playlist through the create card and its dialog.
            main.findViewById(R.id.cv_my_playlist).performClick();
            Dialog create = ShadowDialog.getLatestDialog();
            ((EditText) create.findViewById(R.id.et_add_playlist)).setText(name);
            create.findViewById(R.id.button_add_playlist).performClick();
        }
        idle();
        assertEquals(2, grid.getChildCount());
        // "NIGHT" still keeps "Night talks", so the playlist filter ignores case.
        search(main, "NIGHT", false);
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(List.of("Night talks"), rowTexts(grid, R.id.tv_playlist_name));
    }

    /** A playlists page destroyed before its view was made, as a pager does with a page off screen. */
    @Test
    public void myPlaylistsDestroyedBeforeItsView() {
        FragmentManager fragments = main().getSupportFragmentManager();
        Fragment page = MyPlaylistFragment.newInstance(1);
        // A maximum state of CREATED keeps the fragment from making its view, so it is removed
        // while viewless, and that must not fail.
        fragments.beginTransaction().add(R.id.fragment, page).setMaxLifecycle(page, Lifecycle.State.CREATED).commitNow();
        assertNull(page.getView());
        fragments.beginTransaction().remove(page).commitNow();
        assertFalse(page.isAdded());
    }

    /** Device music asks for the permission, then lists the media store's songs by title; a tap plays one. */
    @Test
    public void deviceSongsAfterPermission() {
        // Registers MediaProvider under the "media" authority, the one Media.EXTERNAL_CONTENT_URI
        // uses, so the inserts below land in its table.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        // Zikr is inserted first and gets row id 1, Adhan row id 2; their album ids are 5 and 6.
        for (String[] row : new String[][]{{"Zikr", "Ustaz", "5"}, {"Adhan", "Bilal", "6"}}) {
            ContentValues values = new ContentValues();
            values.put(Media.TITLE, row[0]);
            values.put(Media.ARTIST, row[1]);
            values.put(Media.ALBUM_ID, row[2]);
            app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        }
        OfflineMusicActivity device = open(OfflineMusicActivity.class, null);
        // Opening the screen first asks for READ_MEDIA_AUDIO.
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(device).getLastRequestedPermission()
                .requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The permission result is delivered by hand with request code 1, as the permission dialog
        // would deliver it.
        device.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        RecyclerView rows = device.findViewById(R.id.rv_song_by_cat);
        // Sorted by title, Adhan comes before Zikr, the reverse of insert order.
        assertEquals(List.of("Adhan", "Zikr"), rowTexts(rows, R.id.tv_song_title));
        AppConfig.isDownloaded = true;
        tap(rows, 0);
        Song song = AppConfig.songList.get(AppConfig.currentPosition);
        // Adhan's row id 2 and album id 6 give its media and album-art URIs. The description joins
        // title and artist with a </br> break.
        assertEquals("Bilal content://media/external/audio/media/2 content://media/external/audio/albumart/6 "
                + "Title - Adhan</br>Artist - Bilal", song.getArtist() + " " + song.getUrl() + " " + song.getImage()
                + " " + song.getDescription());
        assertFalse(AppConfig.isOnline);
        // Playing a device song clears both flags, even isDownloaded, set true just before.
        assertFalse(AppConfig.isDownloaded);
        startedService(PlayerService.class, "action.ACTION_PLAY");
        // Opened again (the permission now held), it lists them once more, each once.
        open(OfflineMusicActivity.class, null);
        // arrayListOfflineSongs is static and outlives the first screen, so a count of 2 shows it
        // is refilled, not appended to.
        assertEquals(2, AppConfig.arrayListOfflineSongs.size());
    }

    /** Downloads of songs 1, 2 and 12 recorded, but files only for 2 and 12; DownloadActivity opened. */
    private Activity downloadsOf12And2() throws Exception {
        DbHelper db = new DbHelper(app);
        for (String[] song : new String[][]{{"1", "The Value of Time"}, {"2", "Patience in Hardship"}, {"12", "Humility"}}) {
            db.addDownload(new Song(song[0], "", "", "", song[1], "", "", "0", "0", "0", false));
        }
        db.close();
        File temp = new File(app.getExternalFilesDir(""), "temp");
        temp.mkdirs();
        // File names take the song id and an underscore before the rest, which links 2_555.mp3 to
        // song 2 and 12_777.mp3 to song 12.
        new File(temp, "2_555.mp3").createNewFile();
        new File(temp, "12_777.mp3").createNewFile();
        Activity downloads = open(DownloadActivity.class, null);
        RecyclerView rows = downloads.findViewById(R.id.rv_song_by_cat);
        // Song 1's recorded download has no file, so only two rows appear.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(set("Patience in Hardship", "Humility"), titles(rows, R.id.tv_download_title));
        return downloads;
    }

    /** MainActivity's drawer → My playlists; its grid. */
    private RecyclerView myPlaylists() {
        MainActivity main = main();
        // Opens My playlists from the drawer; idle lets the fragment build its grid.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_my_playlists, 0);
        idle();
        return main.findViewById(R.id.rv_myplaylist);
    }

    private void tapFirstPlaylist() {
        // The latest dialog is the add-to-playlist sheet, whose list is filled only once the
        // looper runs.
        RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.rv_add_to_playlist);
        idle();
        playlists.getChildAt(0).performClick();
    }

    /** The texts of the rows in any order (the downloads list follows the files' order on disk). */
    private static Set<String> titles(RecyclerView rows, int id) {
        return new HashSet<>(rowTexts(rows, id));
    }

    private static Set<String> set(String... texts) {
        return new HashSet<>(Arrays.asList(texts));
    }

    /** The device's media store: one audio table in memory. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Made in onCreate, which runs when the test calls create on the built provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lives as long as the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album_id INTEGER)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The uri is ignored. Every query reads the one audio table with the caller's columns,
            // filter and order, such as the title order the screen uses.
            return db.query("audio", columns, where, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Returns the new row id appended to the uri, for example media/2 for the second row.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }
}
