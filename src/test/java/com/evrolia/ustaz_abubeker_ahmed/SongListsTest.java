/*
 * Checks the song lists against the test server. Each test opens a list, scrolls it to load its
 * pages, may filter it by search, and then taps a row. It checks that AppConfig's shared queue and
 * current position match that row and that PlayerService was asked to play. Other tests cover ad
 * rows and interstitials, equalizer change events on the bus, a page that did not load, and a list
 * view that is built again. In one test the test instance itself subscribes to the bus to count
 * deliveries.
 */
package com.evrolia.ustaz_abubeker_ahmed;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.startapp.sdk.adsbase.StartAppAd;

import android.os.Looper;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

import app.helpers.AppConfig;
import app.helpers.DbHelper;
import app.helpers.EventBusProvider;
import app.helpers.StartAppInterstitial;
import items.EqualizerChangedEvent;
import items.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The song lists (Latest and Recent tabs, SongByCatActivity, a home
 * section) on the stand-in server; a tapped song becomes the queue PlayerService plays from there.
 */
public class SongListsTest extends ServerTestBase {

    @Test
    public void latestTabPagesFiltersAndPlaysTheTappedSong() {
        MainActivity activity = main();
        click(activity.findViewById(R.id.space), activity.getString(R.string.latest));
        RecyclerView list = activity.findViewById(R.id.rv_latest);
        // Row counts after each scroll must be 10, 20, 26 and 26: pages of ten, a short last page
        // of six, and nothing more after it.
        assertEquals(List.of(10, 20, 26, 26), rowsOnScrolling(list));
        list.scrollToPosition(0);
        idle();
        assertEquals("Purifying the Heart", rowTexts(list, R.id.tv_song_title).get(0));

        // Searching "nasheed" narrows the list to three titles. Tapping the second one still
        // queues all 26 songs, with that song at position 12 of the full list.
        search(activity, "nasheed", false);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(List.of("Nasheed of Hope", "Nasheed of the Dawn", "Nasheed for Travellers"),
                rowTexts(list, R.id.tv_song_title));
        assertPlays(26, tap(list, 1));
        assertEquals(12, AppConfig.currentPosition);
    }

    @Test
    public void recentTabAsksTheServerForTheSongsPlaybackSaved() {
        MainActivity activity = main();
        View tabs = activity.findViewById(R.id.space);
        click(tabs, activity.getString(R.string.recent));
        // Before anything is saved, the Recent tab shows the no-songs message.
        assertEquals(activity.getString(R.string.err_no_songs_found),
                ((TextView) activity.findViewById(R.id.tv_empty_msg)).getText().toString());

        // The last played first, each once; a song played offline is not kept.
        DbHelper db = new DbHelper(activity);
        // Ids 1, 2, 9, 3, 1 are saved, with 9 marked offline. The expected three titles are ids 1,
        // 3 and 2 in that order, with the repeated 1 kept once and 9 left out.
        for (String id : new String[]{"1", "2", "9", "3", "1"}) {
            db.saveRecent(new Song(id, "", "", "", "", "", "", "", "", "", false), !id.equals("9"));
        }
        // Switching to Home and back builds the Recent tab again, so it reads the saved songs
        // afresh.
        click(tabs, activity.getString(R.string.home));
        click(tabs, activity.getString(R.string.recent));
        settle();
        assertEquals(List.of("The Value of Time", "Kindness to Parents", "Patience in Hardship"),
                rowTexts(activity.findViewById(R.id.rv_latest), R.id.tv_song_title));
    }

    @Test
    public void songByCatLoadsEachTypeToItsEnd() {
        // The categories type pages in songByCatFiltersPlaysAndBackClosesThePlayerFirst.
        int[] types = {R.string.albums, R.string.artist, R.string.playlist, R.string.banner};
        String[] ids = {"1", "2", "1", "1"};
        // Each entry is the row counts after each scroll. Album 1 and playlist 1 load 10 then 11,
        // and one more scroll adds nothing. Artist 2 and banner 1 come whole in their first page
        // of 2 and 4.
        String[] pages = {"[10, 11, 11]", "[2, 2]", "[10, 11, 11]", "[4, 4]"};
        for (int i = 0; i < types.length; i++) {
            RecyclerView list = songs(types[i], ids[i]).findViewById(R.id.rv_song_by_cat);
            assertEquals(pages[i], rowsOnScrolling(list).toString());
        }
    }

    @Test
    public void songByCatFiltersPlaysAndBackClosesThePlayerFirst() {
        SongByCatActivity activity = songs(R.string.categories, "1");
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        // Category 1 pages as 10 then 12. Searching "the" leaves five rows, and the fifth,
        // Purifying the Heart, is at position 10 of the twelve queued.
        assertEquals(List.of(10, 12, 12), rowsOnScrolling(list));
        search(activity, "the", false);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        View row = tap(list, 4);
        assertEquals("Purifying the Heart", title(row));
        assertPlays(12, row);
        assertEquals(10, AppConfig.currentPosition);

        // With the panel expanded, the first back press only collapses it and keeps the activity,
        // and the second closes it. rest lets each slide finish before the next press.
        activity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        rest(activity.slidingPanel, SlidingUpPanelLayout.PanelState.EXPANDED);
        activity.onBackPressed();
        rest(activity.slidingPanel, SlidingUpPanelLayout.PanelState.COLLAPSED);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeSectionSongsPlayFromTheTappedSong() {
        MainActivity activity = main();
        // The section titled Editor's Choice arrives from the server, so the test waits for its
        // text before clicking it anywhere in the window.
        waitFor(() -> texts(activity).contains("Editor's Choice"));
        click(activity.getWindow().getDecorView(), "Editor's Choice");
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        settle();
        assertPlays(12, tap(list, 2));
    }

    @Test
    public void nativeAdsAndInterstitialsFollowTheAppSettings() {
        // Native ads every 3 songs turn 12 songs into 15 rows, with ad rows of view type -2 at 3,
        // 7 and 11.
        AppConfig.isNativeAd = true;
        AppConfig.nativeAdInterval = 3;
        AppConfig.isInterstitialAd = true;
        AppConfig.interstitialAdType = "StartApp";
        AppConfig.interstitialAdInterval = 2;
        SongByCatActivity activity = songs(R.string.categories, "1");
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        rowsOnScrolling(list);
        assertEquals(15, list.getAdapter().getItemCount());
        for (int row = 0; row < 15; row++) {
            assertEquals("row " + row, row % 4 == 3 ? -2 : 0, list.getAdapter().getItemViewType(row));
        }
        list.scrollToPosition(3);
        idle();
        assertEquals("Ad", ((TextView) list.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.tv_ad_headline)).getText().toString());

        // Row 4 is the fourth song, queue position 3, because row 3 is an ad. With interstitials
        // every two taps, the ad held at the second tap is the same and ready at the third. By the
        // fourth tap it has been shown, is no longer ready, and a new one has replaced it.
        StartAppAd loaded = null;
        for (int tap = 1; tap <= 4; tap++) {
            assertPlays(12, tap(list, 4));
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

    /**
     * Deliveries counted by onEquilizerChange. JUnit makes a fresh test instance for each test, so
     * the count starts at zero in each.
     */
    private int equalizerChanges;

    /**
     * Counts the deliveries of an equalizer change ahead of the screens; past 50 it stops them there, so a screen
     * that posts the change again fails the test instead of hanging it (a test timeout can't stop that loop).
     */
    @Subscribe(priority = 1)
    public void onEquilizerChange(EqualizerChangedEvent event) {
        if (++equalizerChanges > 50) {
            EventBusProvider.getBus().cancelEventDelivery(event);
        }
    }

    @Test
    public void recentTabTakesAnEqualizerChangeOnce() {
        MainActivity activity = main();
        click(activity.findViewById(R.id.space), activity.getString(R.string.recent));
        // The test registers only after the tab is open and unregisters right after posting, since
        // post delivers on the posting thread before it returns. A count of one shows that no
        // screen posted the change again.
        EventBusProvider.getBus().register(this);
        EventBusProvider.getBus().post(new EqualizerChangedEvent("", ""));
        EventBusProvider.getBus().unregister(this);
        assertEquals(1, equalizerChanges);
    }

    @Test
    public void songByCatOpensOnAnEqualizerChangePostedBefore() {
        // Posted sticky before the screen exists, the change reaches the screen as it registers,
        // and the list must still load its first ten songs.
        EventBusProvider.getBus().postSticky(new EqualizerChangedEvent("", ""));
        RecyclerView list = songs(R.string.categories, "1").findViewById(R.id.rv_song_by_cat);
        settle();
        assertEquals(10, list.getAdapter().getItemCount());
        // The screen's handler ran to its end and took the change.
        assertNull(EventBusProvider.getBus().getStickyEvent(EqualizerChangedEvent.class));
    }

    @Test
    public void aSongPageThatDidNotComeIsAskedForOnTheNextScroll() throws Exception {
        MainActivity activity = main();
        View tabs = activity.findViewById(R.id.space);
        // The run is done once with offline true and once with false, and Home is clicked first
        // each time so the Latest tab is built again. After the page that did not come, later
        // scrolls must still reach 26 for Latest and 12 for category 1.
        for (boolean offline : new boolean[]{true, false}) {
            click(tabs, activity.getString(R.string.home));
            click(tabs, activity.getString(R.string.latest));
            assertEquals(26, last(rowsAfterAFailedPage(activity.findViewById(R.id.rv_latest), offline)));
            assertEquals(12, last(rowsAfterAFailedPage(songs(R.string.categories, "1").findViewById(R.id.rv_song_by_cat),
                    offline)));
        }
    }

    @Test
    public void latestTabStartsOverWhenItsViewIsBuiltAgain() {
        MainActivity activity = main();
        click(activity.findViewById(R.id.space), activity.getString(R.string.latest));
        rowsOnScrolling(activity.findViewById(R.id.rv_latest));
        // Its view is destroyed and built again on the same fragment, as when it comes back from the back stack.
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The Latest fragment is found by its label as tag. detach and attach destroy and rebuild
        // its view while the same fragment object stays, so the list must start again from page
        // one and give the same counts.
        Fragment latest = fragments.findFragmentByTag(activity.getString(R.string.latest));
        fragments.beginTransaction().detach(latest).commitNow();
        fragments.beginTransaction().attach(latest).commitNow();
        assertEquals(List.of(10, 20, 26, 26), rowsOnScrolling(activity.findViewById(R.id.rv_latest)));
    }

    /**
     * Last element of the list; an empty list throws IndexOutOfBoundsException.
     */
    private static int last(List<Integer> rows) {
        return rows.get(rows.size() - 1);
    }

    /** Lets the now-playing panel's slide run until it rests in the state. */
    private static void rest(SlidingUpPanelLayout panel, SlidingUpPanelLayout.PanelState state) {
        // At most 50 frames of 50 ms, 2.5 s of test clock time. Each frame advances the looper and
        // then steps the panel's scroller, and the assertion fails if the state was not reached.
        for (int frame = 0; frame < 50 && panel.getPanelState() != state; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            panel.computeScroll();
        }
        assertEquals(state, panel.getPanelState());
    }

    /** The queue holds the list's songs, and PlayerService is asked to play the one the tapped row shows. */
    private void assertPlays(int queued, View row) {
        // queued is the size of the whole list the row came from, not only the rows left after a
        // search. The row's title must match the song at the queue position, and ACTION_PLAY must
        // have been sent.
        assertEquals(queued, AppConfig.songList.size());
        assertEquals(title(row), AppConfig.songList.get(AppConfig.currentPosition).getTitle());
        startedService(PlayerService.class, "action.ACTION_PLAY");
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_song_title)).getText().toString();
    }
}
