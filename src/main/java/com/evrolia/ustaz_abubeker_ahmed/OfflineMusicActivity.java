/*
 * Lists the songs stored on the device and plays them from the tapped row. onCreate builds the
 * toolbar and list, then loads songs only if screenHelper.checkStoragePermission() returns true;
 * otherwise the load comes from onRequestPermissionsResult or the retry button. loadSongs copies
 * AppConfig.arrayListOfflineSongs into the adapter's list, and showSongsOrEmpty then picks between
 * the list and a no-songs panel. A tap writes the shared AppConfig queue state before the
 * interstitial step hands off to PlayerService.
 */
package com.evrolia.ustaz_abubeker_ahmed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import adapters.SongAdapter;
import app.helpers.AppConfig;
import app.helpers.EventBusProvider;
import app.helpers.MainScreenHelper;
import interfaces.ItemClickListener;
import interfaces.SongClickListener;
import items.PlayRequestEvent;
import items.Song;

/**
 * The device's own songs, once the storage permission is granted; a tap plays them offline from
 * that song.
 */
public class OfflineMusicActivity extends BaseActivity {

    /** Names this list in AppConfig.playlistKey. */
    private static final String CACHE_KEY = "offline";

    MainScreenHelper screenHelper;
    RecyclerView songRecyclerView;
    FrameLayout emptyContainer;
    SongAdapter songAdapter;
    /**
     * The adapter is built on this same list object, so loadSongs clears and refills it rather
     * than assigning a new list.
     */
    final ArrayList<Song> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, frameLayout);
        // This screen uses the back arrow, so the navigation drawer stays shut.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        screenHelper = new MainScreenHelper(this, new ItemClickListener() {
            @Override
            public void onClick(int position, String link) {
                Intent intent = new Intent(OfflineMusicActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        screenHelper.applyRtlLayout(getWindow());
        screenHelper.applyToolbarStatusBar(getWindow());

        toolbar.setTitle(getString(R.string.nav_device_music));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        emptyContainer = findViewById(R.id.fl_empty);
        songRecyclerView = findViewById(R.id.rv_song_by_cat);
        songRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        songRecyclerView.setItemAnimator(new DefaultItemAnimator());
        songAdapter = new SongAdapter(this, songs, new SongClickListener() {
            @Override
            public void onSongClick(int position) {
                // Both flags false mark the queue as device files, not server streams or
                // downloads.
                AppConfig.isOnline = false;
                AppConfig.isDownloaded = false;
                // The queue is replaced only when it holds another list.
                if (!AppConfig.playlistKey.equals(CACHE_KEY)) {
                    AppConfig.songList.clear();
                    AppConfig.songList.addAll(songs);
                    AppConfig.playlistKey = CACHE_KEY;
                    // The reload flag and the posted PlayRequestEvent signal that the queue was
                    // swapped; this only happens on the first tap after another list played.
                    AppConfig.reloadPlaylist = true;
                    EventBusProvider.getBus().post(new PlayRequestEvent("", "", null));
                }
                // Set on every tap: a later tap on row 3 of this same list keeps the queue and
                // only moves the position to 3.
                AppConfig.currentPosition = position;
                // When the helper is done (interstitial or not), it calls the ItemClickListener
                // above, which starts PlayerService with the play action.
                screenHelper.showInterstitialThenProceed(position, "");
            }

            @Override
            public void onEmptyList() {
            }
        }, "offline");
        songRecyclerView.setAdapter(songAdapter);

        // Without the permission yet, the songs load once it is granted.
        if (screenHelper.checkStoragePermission()) {
            loadSongs();
        }
    }

    /**
     * Asks the helper to refresh AppConfig.arrayListOfflineSongs first, then copies it. Because of
     * the clear, running this again from retry or a grant replaces rows rather than duplicating
     * them.
     */
    private void loadSongs() {
        screenHelper.loadDeviceSongs();
        songs.clear();
        songs.addAll(AppConfig.arrayListOfflineSongs);
        songAdapter.notifyDataSetChanged();
        showSongsOrEmpty();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. A cancelled permission dialog gives an empty
        // grantResults, which counts as a denial and shows the empty panel.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadSongs();
            } else {
                showSongsOrEmpty();
            }
        }
    }

    /** The list, or the no-songs panel when there are none (or no permission to read them). */
    private void showSongsOrEmpty() {
        if (!songs.isEmpty()) {
            songRecyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            return;
        }
        songRecyclerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        // This can run more than once (after a denial, then after a failed retry), so the old
        // panel is removed first; otherwise panels would stack.
        emptyContainer.removeAllViews();
        View view = getLayoutInflater().inflate(R.layout.layout_err_nodata, emptyContainer, false);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(R.string.err_no_songs_found);
        view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry loads only when the permission check passes now; otherwise the panel stays
                // as it is.
                if (screenHelper.checkStoragePermission()) {
                    loadSongs();
                }
            }
        });
        view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OfflineMusicActivity.this, DownloadActivity.class));
            }
        });
        // The music-library button does not apply to device songs, so it is hidden.
        view.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
        emptyContainer.addView(view);
    }

    @Override
    public void onDestroy() {
        // The adapter's resources are released before the activity's own teardown.
        songAdapter.release();
        super.onDestroy();
    }
}
