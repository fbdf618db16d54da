package com.evrolia.ustaz_abubeker_ahmed;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.startapp.sdk.adsbase.StartAppAd;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.helpers.AppConfig;
import app.helpers.DbHelper;
import app.helpers.StartAppInterstitial;
import items.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6, jobs 5-8 and 11: the song lists (Latest and Recent tabs, SongByCatActivity, a home
 * section) on the stand-in server; a tapped song becomes the queue PlayerService plays from there.
 */
public class SongListsTest extends ServerTestBase {

    @Before
    public void resetQueueAndAds() {
        AppConfig.playlistKey = "";
        AppConfig.songList.clear();
        AppConfig.isNativeAd = false;
        AppConfig.isInterstitialAd = false;
    }

    @Test
    public void latestTabPagesFiltersAndPlaysTheTappedSong() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity.findViewById(R.id.space), activity.getString(R.string.latest));
        RecyclerView list = activity.findViewById(R.id.rv_latest);
        waitFor(() -> list.getAdapter() != null);
        layout(activity);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Purifying the Heart", titles(list).get(0));
        scrollUntil(activity, list, 20);
        scrollUntil(activity, list, 26);
        scrollUntil(activity, list, 26);

        type(activity, list, "nasheed", 3);
        assertEquals(List.of("Nasheed of Hope", "Nasheed of the Dawn", "Nasheed for Travellers"), titles(list));
        assertPlays(26, tap(activity, list, 1));
        assertEquals(12, AppConfig.currentPosition);
    }

    @Test
    public void recentTabAsksTheServerForTheSongsPlaybackSaved() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity.findViewById(R.id.space), activity.getString(R.string.recent));
        assertEquals(activity.getString(R.string.err_no_songs_found),
                ((TextView) activity.findViewById(R.id.tv_empty_msg)).getText().toString());

        DbHelper db = new DbHelper(activity);
        db.saveRecent(song("5"), true);
        db.saveRecent(song("2"), true);
        db.saveRecent(song("77"), false);
        click(activity.findViewById(R.id.space), activity.getString(R.string.home));
        click(activity.findViewById(R.id.space), activity.getString(R.string.recent));
        RecyclerView list = activity.findViewById(R.id.rv_latest);
        waitFor(() -> list.getAdapter() != null);
        layout(activity);
        assertEquals(List.of("Patience in Hardship", "The Night Prayer"), titles(list));
    }

    @Test
    public void songByCatLoadsEachTypeToItsEnd() {
        int[] names = {R.string.categories, R.string.albums, R.string.artist, R.string.playlist, R.string.banner};
        String[] ids = {"1", "1", "2", "1", "1"};
        int[] counts = {12, 11, 2, 11, 4};
        for (int i = 0; i < names.length; i++) {
            SongByCatActivity activity = open(names[i], ids[i]);
            RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
            scrollUntil(activity, list, counts[i]);
            scrollUntil(activity, list, counts[i]);
        }
    }

    @Test
    public void songByCatFiltersPlaysAndBackClosesThePlayerFirst() {
        SongByCatActivity activity = open(R.string.categories, "1");
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        scrollUntil(activity, list, 12);
        type(activity, list, "the", 5);
        assertEquals("Purifying the Heart", tap(activity, list, 4));
        assertPlays(12, "Purifying the Heart");
        assertEquals(10, AppConfig.currentPosition);

        activity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(activity.slidingPanel, SlidingUpPanelLayout.PanelState.EXPANDED);
        activity.onBackPressed();
        settle(activity.slidingPanel, SlidingUpPanelLayout.PanelState.COLLAPSED);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeSectionSongsPlayFromTheTappedSong() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> find(activity.getWindow().getDecorView(), "Editor's Choice") != null);
        click(activity.getWindow().getDecorView(), "Editor's Choice");
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> list.getAdapter() != null);
        layout(activity);
        assertPlays(list.getAdapter().getItemCount(), tap(activity, list, 2));
    }

    @Test
    public void nativeAdsAndInterstitialsFollowTheAppSettings() {
        AppConfig.isNativeAd = true;
        AppConfig.nativeAdNetwork = "Admob";
        AppConfig.nativeAdInterval = 3;
        AppConfig.isInterstitialAd = true;
        AppConfig.interstitialAdType = "StartApp";
        AppConfig.interstitialAdInterval = 2;
        AppConfig.adCount = 0;
        StartAppInterstitial.setInterstitialAd(null);
        SongByCatActivity activity = open(R.string.categories, "1");
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> list.getAdapter().getItemViewType(3) == -2);
        scrollUntil(activity, list, 15);
        for (int row = 0; row < 15; row++) {
            assertEquals("row " + row, row % 4 == 3 ? -2 : 0, list.getAdapter().getItemViewType(row));
        }
        list.scrollToPosition(3);
        layout(activity);
        assertEquals("Ad", ((TextView) list.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.tv_ad_headline)).getText().toString());

        StartAppAd loaded = null;
        for (int tap = 1; tap <= 4; tap++) {
            assertPlays(12, tap(activity, list, 4));
            assertEquals(3, AppConfig.currentPosition);
            StartAppAd now = new StartAppInterstitial(activity).getInterstitialAd();
            if (tap == 2) {
                loaded = now;
            } else if (tap == 3) {
                assertSame(loaded, now);
                assertTrue(now.isReady());
            } else if (tap == 4) {
                assertFalse("shown", loaded.isReady());
                assertNotSame(loaded, now);
            }
        }
    }

    /** Lets the now-playing panel's slide run until it rests in the state. */
    private static void settle(SlidingUpPanelLayout panel, SlidingUpPanelLayout.PanelState state) {
        for (int frame = 0; frame < 50 && panel.getPanelState() != state; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            panel.computeScroll();
        }
        assertEquals(state, panel.getPanelState());
    }

    private static Song song(String id) {
        return new Song(id, "", "", "", "", "", "", "", "", "", false);
    }

    private static SongByCatActivity open(int type, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongByCatActivity.class)
                .putExtra("type", RuntimeEnvironment.getApplication().getString(type))
                .putExtra("id", id).putExtra("name", "List " + id);
        SongByCatActivity activity = Robolectric.buildActivity(SongByCatActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    /** The queue holds the list's songs and PlayerService is asked to play the tapped one. */
    private static void assertPlays(int queued, String title) {
        assertEquals(queued, AppConfig.songList.size());
        assertEquals(title, AppConfig.songList.get(AppConfig.currentPosition).getTitle());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action.ACTION_PLAY", started.getAction());
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
    }

    /** Scrolls the list to its end, as a user would, until it shows count rows (and no more). */
    private static void scrollUntil(Activity activity, RecyclerView list, int count) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(activity);
        waitFor(() -> list.getAdapter().getItemCount() >= count);
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(count, list.getAdapter().getItemCount());
    }

    /** Types into the toolbar's search box until the list shows rows rows. */
    private static void type(Activity activity, RecyclerView list, String text, int rows) {
        MenuItem item = ((BaseActivity) activity).toolbar.getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        layout(activity);
    }

    /** Taps the row at the adapter position and returns the title it shows. */
    private static String tap(Activity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(activity);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        waitFor(() -> true);
        return ((TextView) row.findViewById(R.id.tv_song_title)).getText().toString();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_song_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        waitFor(() -> true);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
