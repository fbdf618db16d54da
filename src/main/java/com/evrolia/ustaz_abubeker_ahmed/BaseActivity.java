package com.evrolia.ustaz_abubeker_ahmed;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.helpers.AppConfig;
import app.helpers.EventBusProvider;
import app.helpers.MainScreenHelper;
import items.Song;
import models.PlayInfoEvent;
import models.StatusEvent;

/**
 * Base of the app's screens: a drawer, a toolbar, the screen's own content in content_frame, the
 * banner ad and the now-playing panel, which follows what PlayerService posts on the event bus and
 * drives the service with its buttons and seek bar.
 */
public class BaseActivity extends AppCompatActivity {

    DrawerLayout drawer;
    Toolbar toolbar;
    SlidingUpPanelLayout slidingPanel;
    Dialog dialog;
    MainScreenHelper helper;
    TextView titleText, songText, positionText, durationText;
    ImageButton playButton;
    ProgressBar bufferingBar;
    SeekBar seekBar;
    ToggleButton shuffleButton, repeatButton;
    /**
     * Moves the seek bar and the position once a second while the screen is shown.
     */
    final Handler progressHandler = new Handler(Looper.getMainLooper());
    final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        helper = new MainScreenHelper(this);

        drawer = findViewById(R.id.drawer);
        toolbar = findViewById(R.id.toolbar);
        slidingPanel = findViewById(R.id.slidingPanel);
        titleText = findViewById(R.id.tv_player_title);
        songText = findViewById(R.id.tv_player_text);
        positionText = findViewById(R.id.tv_player_position);
        durationText = findViewById(R.id.tv_player_duration);
        playButton = findViewById(R.id.ib_player_play);
        bufferingBar = findViewById(R.id.pb_player_buffer);
        seekBar = findViewById(R.id.sb_player);
        shuffleButton = findViewById(R.id.tb_player_shuffle);
        repeatButton = findViewById(R.id.tb_player_repeat);

        helper.addBannerAd((LinearLayout) findViewById(R.id.ll_banner));

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A released player (after stop) is started again from the queue.
                sendPlayerAction(PlayerService.player != null ? "action.ACTION_TOGGLE" : "action.ACTION_PLAY");
            }
        });
        findViewById(R.id.ib_player_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayerAction("action.ACTION_NEXT");
            }
        });
        findViewById(R.id.ib_player_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPlayerAction("action.ACTION_PREVIOUS");
            }
        });
        shuffleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.isShuffle = isChecked;
            }
        });
        repeatButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.isRepeat = isChecked;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                long duration = PlayerService.getInstance().getDurationMs();
                if (PlayerService.player != null && duration > 0) {
                    Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                    intent.setAction("action.ACTION_SEEKTO");
                    intent.putExtra("seekto", helper.percentToMillis(seekBar.getProgress(), duration));
                    startService(intent);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppConfig.currentActivity = this;
        EventBusProvider.getBus().register(this);
        // Another screen may have changed these, and a song may already be playing.
        shuffleButton.setChecked(AppConfig.isShuffle);
        repeatButton.setChecked(AppConfig.isRepeat);
        if (PlayerService.player != null && AppConfig.currentPosition < AppConfig.songList.size()) {
            showSong(AppConfig.songList.get(AppConfig.currentPosition));
            setPlaying(PlayerService.isPlaying());
        }
        progressHandler.post(progressUpdater);
    }

    @Override
    protected void onStop() {
        progressHandler.removeCallbacks(progressUpdater);
        EventBusProvider.getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /** The toolbar's up arrow acts as back. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise. PlayerService calls it
     * through AppConfig.currentActivity, possibly off the main thread.
     */
    public void setPlaying(final boolean isPlaying) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.setImageResource(isPlaying ? R.mipmap.ic_noti_pause : R.mipmap.ic_noti_play);
            }
        });
    }

    private void sendPlayerAction(String action) {
        if (AppConfig.songList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    /** Shows the song's title and text, and the panel if it was hidden. */
    private void showSong(Song song) {
        titleText.setText(song.getTitle());
        songText.setText(Html.fromHtml(song.getDescription()));
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        updateProgress();
    }

    private void updateProgress() {
        long duration = PlayerService.getInstance().getDurationMs();
        if (PlayerService.player == null || duration <= 0) {
            return;
        }
        long position = PlayerService.player.getCurrentPosition();
        seekBar.setProgress(helper.calculatePercent(position, duration));
        positionText.setText(helper.formatDuration(position));
        durationText.setText(helper.formatDuration(duration));
    }

    /** The song now playing (posted when it is ready and when the previous one ended). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongChanged(Song song) {
        showSong(song);
    }

    /**
     * Follows the play state and buffering; PlayerService clears the panel with an empty
     * PlayInfoEvent right before each status, so the queue's current song is shown again here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusChanged(StatusEvent event) {
        if (event.getKind().equals("playicon")) {
            setPlaying(event.getState());
        } else if (event.getKind().equals("buffer")) {
            bufferingBar.setVisibility(event.getState() ? View.VISIBLE : View.GONE);
        }
        if (PlayerService.player != null && AppConfig.currentPosition < AppConfig.songList.size()) {
            showSong(AppConfig.songList.get(AppConfig.currentPosition));
        }
    }

    /** Title and artist of the song playing; all empty clears them. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayInfo(PlayInfoEvent event) {
        titleText.setText(event.getTitle());
        songText.setText(event.getArtist());
    }
}
