package com.evrolia.ustaz_abubeker_ahmed;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import app.artists.DashboardFragment;
import app.helpers.ApiParamsBuilder;
import app.helpers.AppConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing the server's albums, artists, categories and playlists, and searching, as a signed-in user
 * does from the main screen. The short screen (h360dp) shows less than a page, so a page loads only
 * when the list is scrolled to its end.
 */
@Config(qualifiers = "h360dp")
public class BrowseTest extends ServerTestBase {

    private MainActivity activity;

    @Before
    public void signIn() {
        ApiParamsBuilder session = new ApiParamsBuilder(RuntimeEnvironment.getApplication());
        session.setIsFirst(false);
        session.setIsLogged(true);
        session.setLoginDetails("1", "Test User", "", "user@example.com", "", "", false, "", "Normal");
        AppConfig.isNativeAd = false;
        AppConfig.isInterstitialAd = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> texts().contains("Popular Albums"));
    }

    @Test
    public void albumsPageOnScrollOpenSongsAndSearch() {
        RecyclerView list = drawer(R.id.nav_albums, R.id.rv_albums);
        assertEquals(11, list.getAdapter().getItemCount());
        assertTrue(texts().contains("Foundations of Faith"));
        scrollToEnd(list);
        // The second page (14 albums and the footer); its end asks for a third, which is empty: the
        // footer goes.
        waitFor(() -> list.getAdapter().getItemCount() >= 14);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        assertTrue(texts().contains("Heart Softeners"));
        list.scrollToPosition(0);
        waitFor(() -> true);
        assertOpens(list, 1, R.string.albums, "2", "Stories of the Prophets");

        search("patience", true);
        waitFor(() -> texts().contains("Patience in Hardship"));
        assertTrue(texts().contains("Lessons in Patience"));
        assertFalse(texts().contains("Foundations of Faith"));
    }

    @Test
    public void artistsInThreeColumnsAndSearchWithoutResults() {
        RecyclerView list = drawer(R.id.nav_artists, R.id.rv_cat);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        scrollUntil(list, 13);
        assertTrue(texts().contains("Speaker Salim"));
        list.scrollToPosition(0);
        waitFor(() -> true);
        assertOpens(list, 2, R.string.artist, "3", "Speaker Dawud");

        search("nothing like this", true);
        waitFor(() -> texts().contains(activity.getString(R.string.err_no_data_found)));
        assertFalse(texts().contains("Speaker Amin"));
    }

    @Test
    public void categoriesTabPagesOpensAndFilters() {
        clickText(DashboardFragment.spaceNavigationView, "Categories");
        RecyclerView list = waitForList(R.id.rv_cat);
        scrollUntil(list, 13);
        list.scrollToPosition(0);
        waitFor(() -> true);
        assertOpens(list, 3, R.string.categories, "4", "Tafsir");

        search("hist", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts().contains("History"));
        search("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void serverPlaylistsPageAndOpenSongs() {
        RecyclerView list = drawer(R.id.nav_playlists, R.id.rv_albums);
        scrollUntil(list, 13);
        assertTrue(texts().contains("Staff Favourites"));
        list.scrollToPosition(0);
        waitFor(() -> true);
        assertOpens(list, 0, R.string.playlist, "1", "Weekly Picks");
    }

    @Test
    public void noNetworkAndServerFailurePanels() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_playlists, 0);
        waitFor(() -> texts().contains(activity.getString(R.string.err_internet_not_conn)));
        activity.findViewById(R.id.btn_empty_downloads).performClick();
        assertEquals(DownloadActivity.class.getName(), next().getComponent().getClassName());
        activity.findViewById(R.id.btn_empty_music_lib).performClick();
        assertEquals(OfflineMusicActivity.class.getName(), next().getComponent().getClassName());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        server.stop();
        activity.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> texts().contains(activity.getString(R.string.err_server)));

        server = StubServer.start(0, new File("stubs/server/data.json"));
        AppConfig.serverOrigin = server.origin();
        activity.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> texts().contains("Weekly Picks"));
    }

    @Test
    public void unauthorizedAppAndInvalidUserAlerts() throws Exception {
        // A server that serves another app answers -1 with its message.
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8).replace("com.evrolia.ustaz_abubeker_ahmed", "other.app")
                .getBytes(StandardCharsets.UTF_8));
        StubServer other = StubServer.start(0, data);
        AppConfig.serverOrigin = other.origin();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_artists, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("[Unauthorized access, This app is not allowed to use this server., OK]",
                dialogTexts().toString());
        ShadowDialog.getLatestDialog().dismiss();
        other.stop();

        // A user the server no longer knows gets -2 on the lists sent with the user's id.
        AppConfig.serverOrigin = server.origin();
        new ApiParamsBuilder(activity).setLoginDetails("99", "", "", "", "", "", false, "", "Normal");
        clickText(DashboardFragment.spaceNavigationView, "Latest");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[Invalid user, Invalid user, OK]", dialogTexts().toString());
    }

    private RecyclerView drawer(int item, int listId) {
        activity.navigationView.getMenu().performIdentifierAction(item, 0);
        return waitForList(listId);
    }

    private RecyclerView waitForList(int listId) {
        waitFor(() -> {
            RecyclerView list = activity.findViewById(listId);
            return list != null && list.isShown() && list.getAdapter() != null;
        });
        return activity.findViewById(listId);
    }

    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> true);
    }

    /** Scrolls to the end until the list holds that many rows, then once more to show its end. */
    private static void scrollUntil(RecyclerView list, int rows) {
        waitFor(() -> {
            scrollToEnd(list);
            return list.getAdapter().getItemCount() == rows;
        });
        scrollToEnd(list);
    }

    /** Taps the row and checks the song list it opens. */
    private void assertOpens(RecyclerView list, int position, int type, String id, String name) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent intent = next();
        assertEquals(SongByCatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(type), intent.getStringExtra("type"));
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(name, intent.getStringExtra("name"));
    }

    /** Types the text into the toolbar's search box, and submits it when asked. */
    private void search(String text, boolean submit) {
        MenuItem item = activity.toolbar.getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, submit);
        waitFor(() -> true);
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        waitFor(() -> true);
    }

    private ArrayList<String> texts() {
        return texts(activity.getWindow().getDecorView());
    }

    private static ArrayList<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return texts(dialog.getWindow().getDecorView());
    }

    /** The texts the user sees under the view, in screen order. */
    private static ArrayList<String> texts(View view) {
        ArrayList<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
