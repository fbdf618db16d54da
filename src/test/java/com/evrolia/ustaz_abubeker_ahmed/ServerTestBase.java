package com.evrolia.ustaz_abubeker_ahmed;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.helpers.AdmobInterstitial;
import app.helpers.ApiClient;
import app.helpers.ApiParamsBuilder;
import app.helpers.AppConfig;
import app.helpers.AppLovinInterstitial;
import app.helpers.EventBusProvider;
import app.helpers.MainScreenHelper;
import app.helpers.StartAppInterstitial;
import app.helpers.WortiseInterstitial;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the stand-in server, started in-process on a free port of 127.0.0.1 with the
 * data file of stubs/server, and points the app at it. Each test starts from the app's default settings and an
 * empty queue, with no player, interstitial or sticky bus event left by another test; the activities and services
 * it opens are closed after it. The helpers act on the app as a user does and read what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    /** The data file (another one for the start: -Ddata=...). */
    protected static final File DATA = new File(System.getProperty("data", "stubs/server/data.json"));
    /** Runs the app's AsyncTasks (its requests), one after another, only while a test waits for the app. */
    private static PausedExecutorService requests;

    protected final Application app = RuntimeEnvironment.getApplication();
    protected StubServer server;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        AppConfig.isBannerAd = AppConfig.isInterstitialAd = AppConfig.isNativeAd = false;
        AppConfig.bannerAdType = AppConfig.interstitialAdType = AppConfig.nativeAdNetwork = "Admob";
        AppConfig.interstitialAdInterval = 3;
        AppConfig.nativeAdInterval = 6;
        AppConfig.adCount = 0;
        AppConfig.isAppUpdateCancel = true;
        AppConfig.appUpdateUrl = AppConfig.playlistKey = AppConfig.searchQuery = "";
        AppConfig.songList.clear();
        AppConfig.arrayListOfflineSongs.clear();
        AppConfig.currentPosition = 0;
        AppConfig.isOnline = true;
        AppConfig.reloadPlaylist = AppConfig.isDownloaded = AppConfig.isShuffle = AppConfig.isRepeat = false;
        AppConfig.isPlaying = false;
        AppConfig.currentActivity = null;
        AdmobInterstitial.setInterstitialAd(null);
        WortiseInterstitial.setInterstitialAd(null);
        StartAppInterstitial.setInterstitialAd(null);
        AppLovinInterstitial.setInterstitialAd(null);
        EventBusProvider.getBus().removeAllStickyEvents();
        // So a request's answer never reaches the main thread in the middle of what it runs.
        requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        serve(null);
    }

    @After
    public void stopServer() {
        closeActivities();
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        if (PlayerService.player != null) {
            PlayerService.player.release();
            PlayerService.player = null;
        }
        requests.shutdownNow();
        server.stop();
    }

    /**
     * (Re)starts the server on the data file, or on a copy changed as given (a copy has no media), and points the
     * app at it.
     */
    protected void serve(Consumer<JsonObject> change) throws IOException {
        File file = DATA;
        if (change != null) {
            JsonObject data = serverData();
            change.accept(data);
            file = File.createTempFile("data", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(0, file);
        AppConfig.serverOrigin = server.origin();
    }

    /** The data file's content, as the server loads it. */
    protected static JsonObject serverData() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Runs the bytes through AES/CTR (which encrypts and decrypts alike) with the key and downloads' IV. */
    protected static byte[] aes(String key, byte[] bytes) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
                new IvParameterSpec("YOUR_AES_IV_16BY".getBytes()));
        return cipher.doFinal(bytes);
    }

    /** The song as the server lists it now, with the views and downloads it has counted. */
    protected JsonObject serverSong(String id) {
        String url = "https://server.example/app/public/api/v1/home_recently_songs";
        String answer = ApiClient.post(url, new MainScreenHelper(app).buildApiRequest(url, 0, "", id, "", "", "", "",
                "", "", "", "", "", "", "", "", "", null));
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** Starts the activity (setup: created, started, resumed), to be closed after the test. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** Leaves the screens the test opened, newest first. */
    protected void closeActivities() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.remove(i).pause().stop().destroy();
        }
    }

    /** Creates the service and runs the intent, as the system does when the app starts it. */
    protected <T extends Service> T start(Class<T> type, Intent intent) {
        ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
        services.add(controller);
        return controller.get();
    }

    /** The main screen, opened by the data file's user (id 1), signed in after a first run. */
    protected MainActivity main() {
        ApiParamsBuilder session = new ApiParamsBuilder(app);
        session.setIsFirst(false);
        session.setIsLogged(true);
        session.setLoginDetails("1", "Test User", "", "user@example.com", "", "", false, "", "Normal");
        return open(MainActivity.class, null);
    }

    /** A song list of the type (R.string.categories, albums, artist, playlist or banner), once its rows show. */
    protected SongByCatActivity songs(int type, String id) {
        SongByCatActivity activity = open(SongByCatActivity.class, new Intent(app, SongByCatActivity.class)
                .putExtra("type", app.getString(type)).putExtra("id", id).putExtra("name", "List " + id));
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        waitFor(() -> list.getChildCount() > 0);
        return activity;
    }

    /** The next activity intent the app sent, or null. */
    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts and checks that it is of the type. */
    protected Intent startedActivity(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Checks that the next service intent the app sent goes to the type with the action. */
    protected Intent startedService(Class<? extends Service> type, String action) {
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(action, next.getAction());
        return next;
    }

    /** A WAV of 10 s: the server's first tone (8000 one-byte samples a second) with its sizes grown, silence after. */
    protected static File longTone() throws IOException {
        ByteBuffer wav = ByteBuffer.allocate(44 + 80000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put(Files.readAllBytes(new File("stubs/server/media/tone_a.wav").toPath()), 0, 44);
        wav.putInt(4, 36 + 80000).putInt(40, 80000);
        File file = File.createTempFile("long", ".wav");
        file.deleteOnExit();
        Files.write(file.toPath(), wav.array());
        return file;
    }

    /**
     * As waitFor, but the clock moves on 10 ms a step: the player's own thread runs its work by that clock, so it
     * loads and plays only while the clock moves.
     */
    protected static void playUntil(BooleanSupplier condition) {
        waitFor(condition, Duration.ofMillis(10));
    }

    /** Runs the main looper, and the requests it asks for, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(condition, Duration.ZERO);
    }

    private static void waitFor(BooleanSupplier condition, Duration step) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (requests.runAll() == 0) {
                try {
                    Thread.sleep(step.isZero() ? 10 : 2);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        idle();
    }

    /** Runs what the main looper holds now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's requests have all answered and the main thread has run all they started. */
    protected static void settle() {
        waitFor(() -> !requests.hasQueuedTasks() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** The rows the list holds once loaded, then after each scroll to its end, until a scroll changes nothing. */
    protected static List<Integer> rowsOnScrolling(RecyclerView list) {
        settle();
        List<Integer> rows = new ArrayList<>();
        rows.add(list.getAdapter().getItemCount());
        do {
            assertTrue("still paging", rows.size() < 10);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            settle();
            rows.add(list.getAdapter().getItemCount());
        } while (!rows.get(rows.size() - 1).equals(rows.get(rows.size() - 2)));
        return rows;
    }

    /** The network (or the server) is lost as the list asks for its second page, and is back for the next scroll. */
    protected List<Integer> rowsAfterAFailedPage(RecyclerView list, boolean offline) throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        settle();
        if (offline) {
            shadowOf(connectivity).setActiveNetworkInfo(null);
        } else {
            server.stop();
        }
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        if (offline) {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        } else {
            serve(null);
        }
        list.scrollBy(0, -1);
        return rowsOnScrolling(list);
    }

    /** Taps the row at the adapter position and returns it. */
    protected static View tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        idle();
        return row;
    }

    /** Taps the view the user sees with exactly that text (or the clickable view holding it). */
    protected static void click(View root, String text) {
        View view = shown(root, new ArrayList<>()).stream().filter(v -> v instanceof TextView
                && text.contentEquals(((TextView) v).getText())).findFirst().orElse(null);
        assertNotNull(text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Presses the button of the alert shown last, as a user does, and returns the message it showed. */
    protected static String press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Types the text into the screen's toolbar search box, and submits it when asked. */
    protected static void search(Activity activity, String text, boolean submit) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, submit);
        idle();
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts the user sees under the view (an empty field's hint), in screen order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : shown(root, new ArrayList<>())) {
            if (view instanceof TextView) {
                TextView field = (TextView) view;
                CharSequence text = field.getText().length() > 0 ? field.getText() : field.getHint();
                if (text != null && text.length() > 0) {
                    texts.add(text.toString());
                }
            }
        }
        return texts;
    }

    /** The text each row of the list shows in the view with that id, in row order (rows without it left out). */
    protected static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static List<View> shown(View view, List<View> views) {
        if (view.isShown()) {
            views.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shown(((ViewGroup) view).getChildAt(i), views);
                }
            }
        }
        return views;
    }
}
