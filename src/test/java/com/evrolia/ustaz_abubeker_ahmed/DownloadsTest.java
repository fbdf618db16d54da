package com.evrolia.ustaz_abubeker_ahmed;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.helpers.ApiClient;
import app.helpers.AppConfig;
import app.helpers.DbHelper;
import app.helpers.MainScreenHelper;
import items.Song;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads, local playlists and device music, as a user runs them on the stand-in server. */
public class DownloadsTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void queue() {
        AppConfig.isInterstitialAd = false;
        AppConfig.isNativeAd = false;
        AppConfig.playlistKey = "";
        AppConfig.songList.clear();
    }

    @Test
    public void downloadTwoSongs() throws Exception {
        SongByCatActivity songs = lectures();
        RecyclerView rows = songs.findViewById(R.id.rv_song_by_cat);
        rows.getChildAt(0).findViewById(R.id.btn_song_download).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.mydownload.action.START", start.getAction());
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start)
                .create().startCommand(0, 1);
        rows.getChildAt(1).findViewById(R.id.btn_song_download).performClick();
        Intent add = shadowOf(app).getNextStartedService();
        assertEquals("com.mydownload.action.ADD", add.getAction());
        service.withIntent(add).startCommand(0, 2);
        waitFor(() -> !DownloadService.isDownloading());

        File[] files = new File(app.getExternalFilesDir(""), "temp").listFiles();
        Arrays.sort(files);
        assertEquals(2, files.length);
        String[] audio = {"tone_b.wav", "tone_c.wav"};
        for (int i = 0; i < 2; i++) {
            assertTrue(files[i].getName().startsWith((i + 1) + "_"));
            byte[] stored = Files.readAllBytes(files[i].toPath());
            byte[] served = Files.readAllBytes(new File("stubs/server/media", audio[i]).toPath());
            assertFalse(Arrays.equals(served, stored));
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"),
                    new IvParameterSpec("YOUR_AES_IV_16BY".getBytes()));
            assertArrayEquals(served, cipher.doFinal(stored));
        }
        waitFor(() -> serverDownloads(songs).equals("8,15"));

        RecyclerView listed = Robolectric.buildActivity(DownloadActivity.class).setup().get()
                .findViewById(R.id.rv_song_by_cat);
        waitFor(() -> listed.getChildCount() == 2);
        assertEquals(set("The Value of Time", "Patience in Hardship"), titles(listed, R.id.tv_download_title));

        rows.getChildAt(0).findViewById(R.id.btn_song_download).performClick();
        assertEquals(app.getString(R.string.already_download), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        service.destroy();
    }

    @Test
    public void filterDownloads() throws Exception {
        Activity downloads = downloadsOf12And2();
        RecyclerView rows = downloads.findViewById(R.id.rv_song_by_cat);
        MenuItem search = ((Toolbar) downloads.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("humil", false);
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(set("Humility"), titles(rows, R.id.tv_download_title));
        ((SearchView) search.getActionView()).setQuery("", false);
        waitFor(() -> rows.getChildCount() == 2);
    }

    @Test
    public void playDownload() throws Exception {
        AppConfig.isOnline = true;
        AppConfig.isDownloaded = false;
        RecyclerView rows = downloadsOf12And2().findViewById(R.id.rv_song_by_cat);
        int humility = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_download_title)).getText()
                .toString().equals("Humility") ? 0 : 1;
        rows.getChildAt(humility).performClick();
        assertEquals(2, AppConfig.songList.size());
        Song played = AppConfig.songList.get(AppConfig.currentPosition);
        assertEquals("Humility", played.getTitle());
        assertTrue(played.getUrl().endsWith("temp" + File.separator + "12_777.mp3"));
        assertTrue(AppConfig.isDownloaded);
        assertFalse(AppConfig.isOnline);
        assertPlayStarted();
    }

    @Test
    public void playlistFromSongRowsOpenedAndPlayed() {
        SongByCatActivity songs = lectures();
        RecyclerView rows = songs.findViewById(R.id.rv_song_by_cat);
        rows.getChildAt(0).findViewById(R.id.btn_song_add_playlist).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_empty_dialog_playlist).getVisibility());
        sheet.findViewById(R.id.button_create_playlist).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        create.findViewById(R.id.button_add_playlist).performClick();
        assertEquals(app.getString(R.string.enter_playlist_name), ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());
        ((EditText) create.findViewById(R.id.et_add_playlist)).setText("Road trip");
        create.findViewById(R.id.button_add_playlist).performClick();
        tapFirstPlaylist();
        assertEquals(app.getString(R.string.song_add_to_playlist) + "Road trip", ShadowToast.getTextOfLatestToast());
        rows.getChildAt(1).findViewById(R.id.btn_song_add_playlist).performClick();
        tapFirstPlaylist();

        RecyclerView grid = myPlaylists();
        assertEquals(set("Road trip"), titles(grid, R.id.tv_playlist_name));
        grid.getChildAt(0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SongByOFFPlaylistActivity.class.getName(), open.getComponent().getClassName());
        RecyclerView playlist = Robolectric.buildActivity(SongByOFFPlaylistActivity.class, open).setup().get()
                .findViewById(R.id.rv_song_by_cat);
        idle();
        assertEquals(set("The Value of Time", "Patience in Hardship"), titles(playlist, R.id.tv_song_title));
        AppConfig.isOnline = false;
        AppConfig.isDownloaded = true;
        playlist.getChildAt(1).performClick();
        assertEquals(Arrays.asList("1", "2"), Arrays.asList(AppConfig.songList.get(0).getId(),
                AppConfig.songList.get(1).getId()));
        assertEquals(1, AppConfig.currentPosition);
        assertTrue(AppConfig.isOnline);
        assertFalse(AppConfig.isDownloaded);
        assertPlayStarted();
    }

    @Test
    public void filterMyPlaylists() {
        RecyclerView grid = myPlaylists();
        Activity main = (Activity) grid.getContext();
        for (String name : new String[]{"Road trip", "Night talks"}) {
            main.findViewById(R.id.cv_my_playlist).performClick();
            Dialog create = ShadowDialog.getLatestDialog();
            ((EditText) create.findViewById(R.id.et_add_playlist)).setText(name);
            create.findViewById(R.id.button_add_playlist).performClick();
        }
        idle();
        assertEquals(2, grid.getChildCount());
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("NIGHT", false);
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(set("Night talks"), titles(grid, R.id.tv_playlist_name));
    }

    @Test
    public void deviceSongsAfterPermission() {
        MatrixCursor media = new MatrixCursor(new String[]{"_id", "title", "artist", "album_id"});
        media.addRow(new Object[]{41L, "Morning Talk", "Me", 3L});
        media.addRow(new Object[]{42L, "Night Talk", "Me", 3L});
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return media; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        OfflineMusicActivity device = Robolectric.buildActivity(OfflineMusicActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(device).getLastRequestedPermission()
                .requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        device.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        RecyclerView rows = device.findViewById(R.id.rv_song_by_cat);
        assertEquals(set("Morning Talk", "Night Talk"), titles(rows, R.id.tv_song_title));
        AppConfig.isOnline = true;
        AppConfig.isDownloaded = true;
        rows.getChildAt(1).performClick();
        assertEquals("content://media/external/audio/media/42", AppConfig.songList.get(AppConfig.currentPosition).getUrl());
        assertFalse(AppConfig.isOnline);
        assertFalse(AppConfig.isDownloaded);
        assertPlayStarted();
    }

    /** The Lectures category's songs, as the app opens them. */
    private SongByCatActivity lectures() {
        Intent intent = new Intent(app, SongByCatActivity.class).putExtra("type", app.getString(R.string.categories))
                .putExtra("id", "1").putExtra("name", "Lectures");
        SongByCatActivity songs = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        RecyclerView rows = songs.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> rows.getChildCount() > 1);
        return songs;
    }

    /** The server's download counts of songs 1 and 2 ("7" and "14" in the data file). */
    private String serverDownloads(Activity activity) {
        String url = "https://server.example/app/public/api/v1/song_by_category";
        try {
            JSONArray songs = new org.json.JSONObject(ApiClient.post(url, new MainScreenHelper(activity).buildApiRequest(url,
                    0, "", "", "", "", "1", "", "", "", "", "", "", "", "", "", "", null))).getJSONArray("data");
            return songs.getJSONObject(0).getString("downloads") + "," + songs.getJSONObject(1).getString("downloads");
        } catch (Exception e) {
            return e.toString();
        }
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
        new File(temp, "2_555.mp3").createNewFile();
        new File(temp, "12_777.mp3").createNewFile();
        Activity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView rows = downloads.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(set("Patience in Hardship", "Humility"), titles(rows, R.id.tv_download_title));
        return downloads;
    }

    /** MainActivity's drawer → My playlists; its grid. */
    private RecyclerView myPlaylists() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_playlists, 0);
        idle();
        return main.findViewById(R.id.rv_myplaylist);
    }

    private void tapFirstPlaylist() {
        RecyclerView playlists = ShadowDialog.getLatestDialog().findViewById(R.id.rv_add_to_playlist);
        idle();
        playlists.getChildAt(0).performClick();
    }

    private void assertPlayStarted() {
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals("action.ACTION_PLAY", play.getAction());
    }

    /** The texts that a list's rows show in the view with the given id. */
    private static HashSet<String> titles(RecyclerView rows, int id) {
        HashSet<String> titles = new HashSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
        }
        return titles;
    }

    private static HashSet<String> set(String... texts) {
        return new HashSet<>(Arrays.asList(texts));
    }

    private static void idle() {
        waitFor(() -> true);
    }
}
