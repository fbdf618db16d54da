/*
 * Drives the app's shell under Robolectric against the test server from ServerTestBase. Each test
 * opens an activity and acts on its views or menus. It then checks the activity or service intent
 * that was started, the fragment now in a container, or the login state that ApiParamsBuilder
 * reads back. Several tests also depend on static state shared across the app, such as AppConfig's
 * queue and flags and PlayerService.player. The base class's open, waitFor, idle and settle
 * helpers run the main looper, so each check must come after the action that causes it.
 */
package com.evrolia.ustaz_abubeker_ahmed;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;



import app.artists.AlbumsFragment;
import app.artists.ArtistsFragment;
import app.artists.CategoriesFragment;
import app.artists.DashboardFragment;
import app.artists.LatestFragment;
import app.artists.LatestSongsFragment;
import app.artists.MyPlaylistFragment;
import app.artists.PlaylistListFragment;
import app.artists.SongByCategoryFragment;
import app.helpers.ApiParamsBuilder;
import app.helpers.AppConfig;
import app.helpers.EventBusProvider;
import items.Song;
import models.StatusEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's shell: splash, login, main screen with its drawer, tabs and home, the now-playing panel. */
public class ShellTest extends ServerTestBase {

    @Test
    public void firstRunLogsInThenSecondStartOpensMain() {
        // With no login saved, the splash screen must start LoginActivity, and that started intent
        // is used to open the login screen.
        open(SplashActivity.class, null);
        LoginActivity activity = open(LoginActivity.class, startedActivity(LoginActivity.class));
        EditText email = activity.findViewById(R.id.et_login_email);
        EditText password = activity.findViewById(R.id.et_login_password);
        View button = activity.findViewById(R.id.btn_login);

        // Each field is checked in turn: an empty email is reported first, and only once an email
        // is set does the password get its own error.
        button.performClick();
        assertEquals(activity.getString(R.string.err_enter_email), email.getError().toString());
        email.setText("user@example.com");
        button.performClick();
        assertEquals(activity.getString(R.string.err_enter_password), password.getError().toString());
        password.setText("wrong");
        button.performClick();
        // The wrong password is answered by the server asynchronously, so the test waits for the
        // dialog before pressing its positive button, and no login is stored.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Email or password is incorrect", press(AlertDialog.BUTTON_POSITIVE));
        assertFalse(new ApiParamsBuilder(activity).isLogged());

        // The right password starts main and finishes the login screen, and the params builder
        // then yields "1" for the stored session.
        password.setText("password123");
        button.performClick();
        startedActivity(MainActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("1", new ApiParamsBuilder(activity).build());

        // A second start of the splash screen finds the saved login and goes straight to main.
        open(SplashActivity.class, null);
        startedActivity(MainActivity.class);
        // From the player's notification it opens main at once, without asking the server.
        server.stop();
        // With the server stopped, main can only open here if the splash screen skips its request.
        open(SplashActivity.class, new Intent().putExtra("isnoti", true));
        startedActivity(MainActivity.class);
    }

    @Test
    public void updateFlaggedByServerShowsUpdateDialog() throws Exception {
        // serve edits the app details the server answers with, flagging an update and giving its
        // message.
        serve(data -> {
            data.getAsJsonObject("app_details").addProperty("app_update", true);
            data.getAsJsonObject("app_details").addProperty("app_update_message", "Version 2 is out");
        });
        open(SplashActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // While the update dialog is up no activity has started. The value press returns for the
        // negative button must be the message, and login opens only after that press.
        assertNull(nextActivity());
        assertEquals("Version 2 is out", press(AlertDialog.BUTTON_NEGATIVE));
        startedActivity(LoginActivity.class);
    }

    @Test
    public void drawerEntriesAndTabsOpenTheirScreens() {
        MainActivity activity = open(MainActivity.class, null);
        FragmentManager fragments = activity.getSupportFragmentManager();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // entries and screens are parallel arrays: entry i must put screens[i] in the main
        // container, visible, and set the action bar title to that entry's menu title.
        int[] entries = {R.id.nav_albums, R.id.nav_artists, R.id.nav_playlists, R.id.nav_my_playlists};
        Class<?>[] screens = {AlbumsFragment.class, ArtistsFragment.class, PlaylistListFragment.class,
                MyPlaylistFragment.class};
        for (int i = 0; i < entries.length; i++) {
            nav.getMenu().performIdentifierAction(entries[i], 0);
            // idle lets the fragment transaction commit before the container is read.
            idle();
            Fragment shown = fragments.findFragmentById(R.id.fragment);
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.isVisible());
            assertEquals(nav.getMenu().findItem(entries[i]).getTitle(), activity.getSupportActionBar().getTitle());
        }
        // One back press from the last drawer screen must bring the dashboard back, after four
        // drawer screens have been opened one after another.
        activity.onBackPressed();
        idle();
        assertTrue(fragments.findFragmentById(R.id.fragment) instanceof DashboardFragment);
        assertTrue(fragments.findFragmentById(R.id.fragment).isVisible());

        // Downloads, device music and login leave main as separate activities rather than
        // fragments, and the login intent is marked with from "app".
        nav.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        startedActivity(DownloadActivity.class);
        nav.getMenu().performIdentifierAction(R.id.nav_device_music, 0);
        startedActivity(OfflineMusicActivity.class);
        nav.getMenu().performIdentifierAction(R.id.nav_login, 0);
        Intent login = startedActivity(LoginActivity.class);
        assertEquals("app", login.getStringExtra("from"));
        // Logged in from the drawer, it returns to main instead of opening another.
        LoginActivity loginScreen = open(LoginActivity.class, login);
        ((EditText) loginScreen.findViewById(R.id.et_login_email)).setText("user@example.com");
        ((EditText) loginScreen.findViewById(R.id.et_login_password)).setText("password123");
        loginScreen.findViewById(R.id.btn_login).performClick();
        waitFor(loginScreen::isFinishing);
        // No next activity may be started here, or main would be stacked twice.
        assertNull(nextActivity());
        assertTrue(new ApiParamsBuilder(activity).isLogged());

        // The dashboard's tabs swap the inner container fragment_dash, not the main one. Tab i,
        // clicked by its label, must show tabScreens[i], and after Home the title reads Home
        // again.
        View tabs = activity.findViewById(R.id.space);
        String[] titles = {"Recent", "Categories", "Latest", "Home"};
        Class<?>[] tabScreens = {LatestFragment.class, CategoriesFragment.class, LatestSongsFragment.class,
                app.artists.HomeFragment.class};
        for (int i = 0; i < titles.length; i++) {
            click(tabs, titles[i]);
            assertEquals(tabScreens[i], fragments.findFragmentById(R.id.fragment_dash).getClass());
        }
        assertEquals("Home", activity.getSupportActionBar().getTitle());
        // Music is a tab label too, but it starts the device music activity instead of showing a
        // fragment.
        click(tabs, "Music");
        startedActivity(OfflineMusicActivity.class);
    }

    @Test
    public void homeSectionsOpenTheirCollectionsAndBannerItsSongs() {
        MainActivity activity = main();
        final ViewGroup sections = activity.findViewById(R.id.ll_home_sections);
        // The five home sections come from the server, so the test waits until all of them are
        // laid out before indexing them.
        waitFor(() -> sections.getChildCount() == 5);
        FragmentManager fragments = activity.getSupportFragmentManager();
        Class<?>[] screens = {AlbumsFragment.class, ArtistsFragment.class, CategoriesFragment.class,
                PlaylistListFragment.class, SongByCategoryFragment.class};
        // Each whole collection holds more than the six items home shows and the ten of a page, in one
        // answer: no load-more footer follows it.
        int[] sizes = {12, 11, 12, 11, 12};
        for (int i = 0; i < screens.length; i++) {
            // Tapping section i's header opens its whole collection in the main container with id
            // i + 1. For example, the third header opens CategoriesFragment with id "3" and 12
            // items.
            sections.getChildAt(i).findViewById(R.id.ll_section_header).performClick();
            settle();
            Fragment shown = fragments.findFragmentById(R.id.fragment);
            assertEquals(screens[i], shown.getClass());
            assertEquals(String.valueOf(i + 1), shown.getArguments().getString("id"));
            assertEquals(sizes[i], recycler(shown.getView()).getAdapter().getItemCount());
            // Back and idle restore home before the next header is tapped, so getChildAt(i) still
            // finds the next section.
            activity.onBackPressed();
            idle();
        }

        // The banner labelled Ramadan Talks opens SongByCatActivity with the banner type and id
        // "1".
        click(activity.findViewById(R.id.ll_home_banners), "Ramadan Talks");
        Intent banner = startedActivity(SongByCatActivity.class);
        assertEquals(activity.getString(R.string.banner), banner.getStringExtra("type"));
        assertEquals("1", banner.getStringExtra("id"));
        // Its up arrow goes back.
        SongByCatActivity songs = open(SongByCatActivity.class, banner);
        shadowOf(songs).clickMenuItem(android.R.id.home);
        assertTrue(songs.isFinishing());
    }

    /**
     * Depth-first search of the view tree that returns the view itself if it is a RecyclerView,
     * else the first one found among its descendants, or null if there is none.
     */
    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void nowPlayingPanelShowsTheSongAndDrivesThePlayer() throws Exception {
        // The duration "00:01" and the song's id "1" are what the panel shows and the queue holds.
        // The song goes into AppConfig's shared queue before main opens.
        Song song = new Song("1", "Speaker Bilal", "http://x/a.wav", "", "The Value of Time", "A short talk",
                "00:01", "", "0", "0", false);
        AppConfig.songList.add(song);
        MainActivity activity = main();
        TextView title = activity.findViewById(R.id.tv_player_title);

        // The panel follows bus events: the posted song fills its title, the "playicon" status
        // sets the pause image, and "buffer" shows the progress bar. idle runs the main looper so
        // these have happened before the checks.
        EventBusProvider.getBus().post(song);
        EventBusProvider.getBus().post(new StatusEvent(true, "playicon"));
        idle();
        assertEquals("The Value of Time", title.getText().toString());
        assertEquals(R.mipmap.ic_noti_pause, shadowOf(((ImageButton) activity
                .findViewById(R.id.ib_player_play)).getDrawable()).getCreatedFromResId());
        EventBusProvider.getBus().post(new StatusEvent(true, "buffer"));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_player_buffer).getVisibility());

        // With no player set yet, each button only sends PlayerService an intent, buttons[i] with
        // actions[i].
        int[] buttons = {R.id.ib_player_play, R.id.ib_player_next, R.id.ib_player_previous};
        String[] actions = {"action.ACTION_PLAY", "action.ACTION_NEXT", "action.ACTION_PREVIOUS"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            startedService(PlayerService.class, actions[i]);
        }
        // The shuffle and repeat toggles write straight to AppConfig's static flags, which stay
        // set for the rest of the test.
        activity.findViewById(R.id.tb_player_shuffle).performClick();
        activity.findViewById(R.id.tb_player_repeat).performClick();
        assertTrue(AppConfig.isShuffle && AppConfig.isRepeat);

        // With a player, play toggles it and the seek bar seeks to its share of the duration.
        PlayerService.player = new ExoPlayer.Builder(app).build();
        PlayerService.player.setMediaItem(MediaItem.fromUri(Uri.fromFile(longTone())));
        PlayerService.player.prepare();
        // playUntil runs until the ten-second tone's duration is known as 10000 ms, since the seek
        // bar scales against that duration.
        playUntil(() -> PlayerService.player.getDuration() == 10000);
        activity.findViewById(R.id.ib_player_play).performClick();
        startedService(PlayerService.class, "action.ACTION_TOGGLE");
        SeekBar seekBar = activity.findViewById(R.id.sb_player);
        // Progress 50 stands for half of the 10000 ms here, so releasing the thumb must send
        // ACTION_SEEKTO with seekto 5000.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(5000L, startedService(PlayerService.class, "action.ACTION_SEEKTO").getLongExtra("seekto", 0));
    }

    @Test
    public void logoutReturnsToLogin() {
        MainActivity activity = main();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_login, 0);
        Intent login = startedActivity(LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(new ApiParamsBuilder(activity).isLogged());
        assertTrue(activity.isFinishing());
    }
}
