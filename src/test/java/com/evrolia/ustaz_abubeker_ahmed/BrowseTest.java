/*
 * Drives the main screen's server-backed lists end to end. Each test reaches a list through the
 * drawer or the home tab strip, scrolls it with rowsOnScrolling to load further pages, taps a row
 * with synthetic touch events and checks the SongByCatActivity intent, then searches. signIn fills
 * the shared activity field before each test, so every test starts on the home screen after its
 * first section has been drawn. The failure tests swap the shadow network or stop and restart the
 * server with serve, then press the empty panel's retry button. PAGED feeds the retry and
 * failed-page tests all four paged screens in turn.
 */
package com.evrolia.ustaz_abubeker_ahmed;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.helpers.ApiParamsBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing the server's albums, artists, categories and playlists, and searching, as a signed-in user
 * does from the main screen. The short screen (h240dp) keeps the first page's end out of view, so the next
 * page loads only when the list is scrolled to its end. A list shows 10 rows and the load-more footer; the last
 * (empty) page takes the footer away; the second page brings the end into view and so asks for the empty third
 * at once.
 */
@Config(qualifiers = "h240dp")
public class BrowseTest extends ServerTestBase {

    /**
     * Set afresh by signIn before each test; every helper below looks its views up in this
     * activity.
     */
    private MainActivity activity;

    @Before
    public void signIn() {
        activity = main();
        // Waiting for a home section title keeps the tests from acting before the first server
        // answer has been drawn.
        waitFor(() -> texts(activity).contains("Popular Albums"));
    }

    @Test
    public void albumsPageOnScrollOpenSongsAndSearch() {
        RecyclerView list = drawer(R.id.nav_albums, R.id.rv_albums);
        assertTrue(texts(activity).contains("Foundations of Faith"));
        // Row counts after each scroll to the end. 10 albums plus the footer give 11. The second
        // page and the empty third it asks for at once leave 14 with the footer gone. A further
        // scroll adds nothing.
        assertEquals(List.of(11, 14, 14), rowsOnScrolling(list));
        assertTrue(texts(activity).contains("Heart Softeners"));
        // Position 1 is the second album, so the intent must carry the albums type string, id "2"
        // and that album's title.
        assertOpens(list, 1, R.string.albums, "2", "Stories of the Prophets");

        search(activity, "patience", true);
        waitFor(() -> texts(activity).contains("Patience in Hardship"));
        assertTrue(texts(activity).contains("Lessons in Patience"));
        // The search replaces the list's contents, so the album seen first must be gone.
        assertFalse(texts(activity).contains("Foundations of Faith"));
    }

    @Test
    public void artistsInThreeColumnsAndSearchWithoutResults() {
        RecyclerView list = drawer(R.id.nav_artists, R.id.rv_cat);
        // The span count is read through a GridLayoutManager cast, so this line fails if the list
        // gets another layout manager.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // 13 artists in all: 10 plus the footer make 11, then 13 once the second and empty third
        // pages are in.
        assertEquals(List.of(11, 13, 13), rowsOnScrolling(list));
        assertTrue(texts(activity).contains("Speaker Salim"));
        assertOpens(list, 2, R.string.artist, "3", "Speaker Dawud");

        search(activity, "nothing like this", true);
        // An unmatched query shows the no-data text instead of rows.
        waitFor(() -> texts(activity).contains(activity.getString(R.string.err_no_data_found)));
        assertFalse(texts(activity).contains("Speaker Amin"));
    }

    @Test
    public void categoriesTabPagesOpensAndFilters() {
        // The Categories tab is reached by clicking its text inside the home screen's space view,
        // not through the drawer.
        click(activity.findViewById(R.id.space), "Categories");
        RecyclerView list = activity.findViewById(R.id.rv_cat);
        assertEquals(List.of(11, 13, 13), rowsOnScrolling(list));
        assertOpens(list, 3, R.string.categories, "4", "Tafsir");

        // The filter is checked on the adapter's count. "hist" leaves the single History item, and
        // an empty query brings back all 13.
        search(activity, "hist", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(activity).contains("History"));
        search(activity, "", false);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void serverPlaylistsPageAndOpenSongs() {
        RecyclerView list = drawer(R.id.nav_playlists, R.id.rv_albums);
        assertEquals(List.of(11, 13, 13), rowsOnScrolling(list));
        assertTrue(texts(activity).contains("Staff Favourites"));
        // Position 0 is the first playlist, so its id is "1".
        assertOpens(list, 0, R.string.playlist, "1", "Weekly Picks");
    }

    @Test
    public void noNetworkAndServerFailurePanels() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection. The saved info is put back
        // later so the server half of the test can run.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Opens the playlists screen as a drawer tap would.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_playlists, 0);
        waitFor(() -> texts(activity).contains(activity.getString(R.string.err_internet_not_conn)));
        // The no-connection panel offers the downloads and the device library; each button must
        // start its own activity.
        activity.findViewById(R.id.btn_empty_downloads).performClick();
        startedActivity(DownloadActivity.class);
        activity.findViewById(R.id.btn_empty_music_lib).performClick();
        startedActivity(OfflineMusicActivity.class);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back but the server stopped, retry must show the server error text, not
        // the offline one.
        server.stop();
        activity.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> texts(activity).contains(activity.getString(R.string.err_server)));

        // serve(null) starts the server again with its data unchanged, so the same retry button
        // now loads the playlists.
        serve(null);
        activity.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> texts(activity).contains("Weekly Picks"));
    }

    @Test
    public void unauthorizedAppAndInvalidUserAlerts() throws Exception {
        // A server that serves another app answers -1 with its message.
        serve(data -> data.addProperty("package_name", "other.app"));
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_artists, 0);
        settle();
        // The dialog's title, message and button text, in view order.
        assertEquals("[Unauthorized access, This app is not allowed to use this server., OK]", dialogTexts());
        // Dismissing it makes the isShowing check below prove that a new dialog appeared.
        ShadowDialog.getLatestDialog().dismiss();

        // A user the server no longer knows gets -2 on the lists sent with the user's id.
        serve(null);
        // Writing id 99 straight into the saved login, without a sign-in, makes the next
        // user-scoped request carry it.
        new ApiParamsBuilder(activity).setLoginDetails("99", "", "", "", "", "", false, "", "Normal");
        // Back leaves the artists screen so the home tab strip holding Latest is on screen again.
        activity.onBackPressed();
        click(activity.findViewById(R.id.space), "Latest");
        settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[Invalid user, Invalid user, OK]", dialogTexts());
    }

    /** The screens that page: drawer item (0: the Categories tab), list and all its rows. */
    private static final int[][] PAGED = {{R.id.nav_albums, R.id.rv_albums, 14}, {R.id.nav_artists, R.id.rv_cat, 13},
            {R.id.nav_playlists, R.id.rv_albums, 13}, {0, R.id.rv_cat, 13}};

    @Test
    public void aPageThatDidNotComeIsAskedForOnTheNextScroll() throws Exception {
        // Each paged screen is tried twice, with its next page failing either for lost connection
        // or on the server side.
        for (int[] screen : PAGED) {
            for (boolean offline : new boolean[]{true, false}) {
                // Only the first count is checked: the refetched page must already bring the full
                // row count from PAGED, for example 14 for albums.
                assertEquals(screen[2], (int) rowsAfterAFailedPage(paged(screen), offline).get(0));
            }
        }
    }

    @Test
    public void listsPageOnAfterAServerErrorIsRetried() throws Exception {
        for (int[] screen : PAGED) {
            // Stopping the server before the screen opens makes its very first page fail and show
            // the server error panel.
            server.stop();
            RecyclerView list = paged(screen);
            assertTrue(texts(activity).contains(activity.getString(R.string.err_server)));
            serve(null);
            activity.findViewById(R.id.btn_empty_try).performClick();
            // After retry the list pages as usual: 11, then the full count twice.
            assertEquals(List.of(11, screen[2], screen[2]), rowsOnScrolling(list));
        }
    }

    /** Opens the paged screen afresh and returns its list. */
    private RecyclerView paged(int[] screen) {
        // Drawer screens open directly. The Categories tab (item 0) first needs the home screen.
        if (screen[0] != 0) {
            return drawer(screen[0], screen[1]);
        }
        // Pops the screen the previous iteration left on the back stack, then clicks Home and
        // Categories so the tab is built anew.
        activity.getSupportFragmentManager().popBackStackImmediate();
        click(activity.findViewById(R.id.space), activity.getString(R.string.home));
        click(activity.findViewById(R.id.space), "Categories");
        settle();
        return activity.findViewById(screen[1]);
    }

    private RecyclerView drawer(int item, int listId) {
        activity.navigationView.getMenu().performIdentifierAction(item, 0);
        settle();
        return activity.findViewById(listId);
    }

    /** Taps the row (the list takes taps through a touch listener) and checks the song list it opens. */
    private void assertOpens(RecyclerView list, int position, int type, String id, String name) {
        // findViewByPosition only finds laid-out rows, so the list is scrolled to the top and the
        // looper run first.
        list.scrollToPosition(0);
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch lands at the row's centre, in the list's own coordinates, as the row's left
        // and top are relative to the list.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up 10 ms later at the same point make a tap; the list's touch listener
        // reacts to it by starting the song list.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent intent = startedActivity(SongByCatActivity.class);
        assertEquals(activity.getString(type), intent.getStringExtra("type"));
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(name, intent.getStringExtra("name"));
    }

    private static String dialogTexts() {
        // Gives the texts of the latest dialog's whole window as a list's toString, such as
        // [title, message, OK].
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }
}
