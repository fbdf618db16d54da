/*
 * Shows the songs of one user playlist, named by the PlayRequestEvent in the "item" extra, and
 * plays the playlist from the tapped row. The songs are read once from DbHelper in onCreate, and
 * the list is not refreshed while the screen is open. A tap sets the shared AppConfig queue state
 * keyed by cacheKey, then leaves the interstitial step to start PlayerService.
 */
package com.evrolia.ustaz_abubeker_ahmed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import adapters.SongAdapter;
import app.helpers.AppConfig;
import app.helpers.DbHelper;
import app.helpers.EventBusProvider;
import app.helpers.MainScreenHelper;
import interfaces.ItemClickListener;
import interfaces.SongClickListener;
import items.PlayRequestEvent;
import items.Song;

/**
 * The songs of one of the user's playlists (extra "item", a PlayRequestEvent from My playlists,
 * whose playlists hold server songs); a tap plays the playlist from that song.
 */
public class SongByOFFPlaylistActivity extends BaseActivity {

    MainScreenHelper screenHelper;
    SongAdapter songAdapter;
    ArrayList<Song> songs;
    /** Names this list in AppConfig.playlistKey. */
    String cacheKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, frameLayout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The extra must be present and be a PlayRequestEvent; its id selects the rows and its
        // name becomes the title.
        PlayRequestEvent playlist = (PlayRequestEvent) getIntent().getSerializableExtra("item");
        // The key differs per playlist: id "7" gives "offplaylist7", so a tap here after playlist
        // 8 played replaces the queue.
        cacheKey = "offplaylist" + playlist.getId();

        screenHelper = new MainScreenHelper(this, new ItemClickListener() {
            @Override
            public void onClick(int position, String link) {
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });
        screenHelper.applyRtlLayout(getWindow());
        screenHelper.applyToolbarStatusBar(getWindow());

        toolbar.setTitle(playlist.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_toolbar));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        DbHelper dbHelper = new DbHelper(this);
        // The helper is closed right after this single read, so later edits to the playlist show
        // only when the screen is reopened.
        songs = dbHelper.getPlaylistSongs(playlist.getId());
        dbHelper.close();

        RecyclerView songRecyclerView = findViewById(R.id.rv_song_by_cat);
        songRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        songRecyclerView.setItemAnimator(new DefaultItemAnimator());
        songAdapter = new SongAdapter(this, songs, new SongClickListener() {
            @Override
            public void onSongClick(int position) {
                // These playlists hold server songs, so the queue is marked as online streams
                // rather than device or downloaded files.
                AppConfig.isOnline = true;
                AppConfig.isDownloaded = false;
                // The queue is replaced only when it holds another list.
                if (!AppConfig.playlistKey.equals(cacheKey)) {
                    AppConfig.songList.clear();
                    AppConfig.songList.addAll(songs);
                    AppConfig.playlistKey = cacheKey;
                    AppConfig.reloadPlaylist = true;
                    // The event's empty id and name carry nothing; posting it just tells listeners
                    // the queue changed.
                    EventBusProvider.getBus().post(new PlayRequestEvent("", "", null));
                }
                // Set on every tap, so tapping another row of the current playlist only moves the
                // position.
                AppConfig.currentPosition = position;
                screenHelper.showInterstitialThenProceed(position, "");
            }

            @Override
            public void onEmptyList() {
            }
        }, "online");
        songRecyclerView.setAdapter(songAdapter);

        // The list is never reloaded here, so the empty panel hides all three buttons; retry could
        // not change anything.
        if (songs.isEmpty()) {
            songRecyclerView.setVisibility(View.GONE);
            FrameLayout emptyContainer = findViewById(R.id.fl_empty);
            emptyContainer.setVisibility(View.VISIBLE);
            View view = getLayoutInflater().inflate(R.layout.layout_err_nodata, emptyContainer, false);
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(R.string.err_no_songs_found);
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the adapter before the activity's own teardown.
        songAdapter.release();
        super.onDestroy();
    }
}
