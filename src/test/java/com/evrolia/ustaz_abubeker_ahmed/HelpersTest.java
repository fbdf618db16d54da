/*
 * Tests MainScreenHelper directly against a live MainActivity: time, count and pixel formatting;
 * the multipart API request it builds; its dialogs; song sharing; window styling; permission
 * requests; ad SDK setup and banners; the every-Nth interstitial; and DbHelper's split of device
 * and server playlists. Before each test, openMain opens a fresh activity and a helper whose
 * proceed callback appends each position to proceeded, so tests can see which calls went through.
 * Several tests change static AppConfig fields, the configuration or Build.VERSION.SDK_INT, and
 * then call openMain again so a new activity and helper read the new values.
 */
package com.evrolia.ustaz_abubeker_ahmed;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.applovin.sdk.AppLovinSdk;
import com.wortise.ads.WortiseSdk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import app.helpers.*;
import items.Song;
import okhttp3.MultipartBody;
import okio.Buffer;

import static android.Manifest.permission.*;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainScreenHelper's jobs, each called from a running MainActivity. */
public class HelpersTest extends ServerTestBase {

    /**
     * Positions the helper's proceed callback received, in call order.
     */
    private final ArrayList<Integer> proceeded = new ArrayList<>();
    private MainActivity activity;
    private MainScreenHelper helper;

    @Before
    public void openMain() {
        activity = open(MainActivity.class, null);
        // The extra argument is dropped; only the position is recorded.
        helper = new MainScreenHelper(activity, (position, extra) -> proceeded.add(position));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void formatting() {
        // 65000 ms is 1 min 5 s, giving 01:05. 3725000 ms is 1 h 2 min 5 s and so gains an hours
        // part.
        assertEquals("01:05", helper.formatDuration(65000));
        assertEquals("1:02:05", helper.formatDuration(3725000));
        // The second argument picks the form. A value of 3700000, over an hour, gives the hour
        // form 0:01:05; 120000 gives 01:05; zero gives 0:00 whatever the first.
        assertEquals("0:01:05", helper.formatDurationWithHours(65000, 3700000));
        assertEquals("01:05", helper.formatDurationWithHours(65000, 120000));
        assertEquals("0:00", helper.formatDurationWithHours(65000, 0));
        // Counts under 1000 print as they are; 1234 becomes 1.2k with one decimal.
        assertEquals("999", helper.formatCompactCount(999));
        assertEquals("1.2k", helper.formatCompactCount(1234));
        // 25 percent of 183500 is 45875, yet 45000 is expected, so the result is dropped to a
        // whole second.
        assertEquals(45000, helper.percentToMillis(25, 183500));
        // 45000 of 180000 is 25 percent. 180999, past the total, still gives 100.
        assertEquals(25, helper.calculatePercent(45000, 180000));
        assertEquals(100, helper.calculatePercent(180999, 180000));
        // At xxhdpi the density is 3, so 16 dp is 48 px.
        assertEquals(48, helper.dpToPx(16));
        // The screen is 360 dp, or 1080 px. The numbers fit columns plus one gaps. With 3 columns
        // and 8 dp (24 px), 1080 minus 4 gaps of 24 px is 984, and 984 / 3 is 328. With 2 columns
        // and 10 dp (30 px), 1080 minus 90 is 990, and 990 / 2 is 495.
        assertEquals(328, helper.calculateGridItemWidth(3, 8));
        assertEquals(495, helper.calculateGridItemWidth(2, 10));
    }

    @Test
    public void buildApiRequest() throws Exception {
        String pkg = "{\"package_name\":\"com.evrolia.ustaz_abubeker_ahmed\"";
        // app_details adds os_name and ignores the post id. home adds user_id, and songs_ids only
        // when the post id is non-empty. login sends email and password.
        assertEquals(pkg + ",\"os_name\":\"android\"}", data(request("app_details", "p", null), 0));
        assertEquals(pkg + ",\"user_id\":\"u\"}", data(request("home", "", null), 0));
        assertEquals(pkg + ",\"user_id\":\"u\",\"songs_ids\":\"p\"}", data(request("home", "p", null), 0));
        assertEquals(pkg + ",\"email\":\"e\",\"password\":\"pw\"}", data(request("login", "", null), 0));
        File image = new File(activity.getCacheDir(), "face.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // With an image, the file is the first part (image for suggestions, user_image for profile
        // updates) and the data part follows it.
        MultipartBody suggestion = request("user_suggestions", "", image);
        assertPart(suggestion, 0, "image");
        assertArrayEquals(new byte[]{1, 2, 3}, bytes(suggestion, 0));
        assertEquals(pkg + ",\"user_id\":\"u\",\"title\":\"n\",\"message\":\"m\"}", data(suggestion, 1));
        MultipartBody profile = request("profile_update", "", image);
        assertPart(profile, 0, "user_image");
        assertTrue(data(profile, 1).endsWith("\"name\":\"n\",\"email\":\"e\",\"password\":\"pw\",\"phone\":\"ph\"}"));
        // Without an image, a profile update has only the data part.
        assertEquals(1, request("profile_update", "", null).size());
    }

    @Test
    public void alertAndInvalidUserDialogs() {
        helper.showAlertDialog("Sorry", "Server busy");
        assertEquals("Server busy", press(BUTTON_POSITIVE));
        // Pressing the positive button closes the alert.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ApiParamsBuilder session = new ApiParamsBuilder(activity);
        // A logged-in session with details, so the invalid-user dialog's effect on it can be seen.
        session.setIsLogged(true);
        session.setLoginDetails("7", "Ann", "", "a@b.c", "", "", true, "pw", "Normal");
        helper.showInvalidUserDialog("Gone");
        assertEquals("Gone", press(BUTTON_POSITIVE));
        Intent login = startedActivity(LoginActivity.class);
        // Login starts in a new task that clears the old one. The session is logged out and
        // emptied, and the activity finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertFalse(session.isLogged());
        assertEquals("", session.build());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateDialog() {
        // With false, cancelling starts nothing and leaves the activity running.
        helper.showUpdateDialog("v2", false);
        assertEquals("v2", press(BUTTON_NEGATIVE));
        assertNull(nextActivity());
        assertFalse(activity.isFinishing());
        // With true, the first cancel starts LoginActivity, turns isFirst false and finishes the
        // activity.
        helper.showUpdateDialog("v2", true);
        press(BUTTON_NEGATIVE);
        startedActivity(LoginActivity.class);
        assertFalse(new ApiParamsBuilder(activity).isFirst());
        assertTrue(activity.isFinishing());
        // A second cancel in the same run starts MainActivity instead.
        helper.showUpdateDialog("v2", true);
        press(BUTTON_NEGATIVE);
        startedActivity(MainActivity.class);
        helper.showUpdateDialog("v2", true);
        // The update button opens the app's store page for this package.
        press(BUTTON_POSITIVE);
        assertEquals("http://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                nextActivity().getDataString());
        // With isAppUpdateCancel cleared and the screen reopened, cancel only finishes the
        // activity and starts nothing.
        AppConfig.isAppUpdateCancel = false;
        openMain();
        helper.showUpdateDialog("v2", true);
        press(BUTTON_NEGATIVE);
        assertNull(nextActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSong() {
        Song song = new Song("4", "", "https://x/a.mp3", "", "Lesson 4", "", "", "", "", "", false);
        String text = "Listening to - Lesson 4\n\nvia Ustaz Abubeker Ahmed - "
                + "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        helper.shareSong(song, false);
        // The started intent is a chooser, and its EXTRA_INTENT holds the send intent checked
        // here.
        Intent online = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", online.getType());
        assertEquals(text, online.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Share song", online.getStringExtra(Intent.EXTRA_SUBJECT));
        // A device song is a file the receiver can open, so it goes as the stream.
        Song device = new Song("2", "", "content://media/external/audio/media/2", "", "Lesson 4", "", "", "", "", "", false);
        helper.shareSong(device, true);
        Intent offline = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The device song goes as audio/mp3, with its content URI as EXTRA_STREAM and the same
        // text.
        assertEquals("audio/mp3", offline.getType());
        assertEquals(Uri.parse(device.getUrl()), offline.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(text, offline.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void darkModeStatusBarsAndRtl() {
        Window window = activity.getWindow();
        helper.applyRtlLayout(window);
        // Under the default locale the layout stays left to right.
        assertEquals(View.LAYOUT_DIRECTION_LTR, window.getDecorView().getLayoutDirection());
        assertFalse(helper.isDarkMode());
        helper.applyPrimaryStatusBar(window);
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimaryDark), window.getStatusBarColor());
        // Light mode sets the light-status-bar flag, so the bar's icons are drawn dark.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, window.getDecorView().getSystemUiVisibility());
        // Switches the configuration to night mode; openMain then builds a new activity and helper
        // under it.
        RuntimeEnvironment.setQualifiers("+night");
        openMain();
        window = activity.getWindow();
        assertTrue(helper.isDarkMode());
        helper.applyToolbarStatusBar(window);
        assertEquals(ContextCompat.getColor(activity, R.color.bg_toolbar), window.getStatusBarColor());
        // In dark mode the light-status-bar flag is cleared.
        assertEquals(0, window.getDecorView().getSystemUiVisibility());
    }

    @Test
    public void permissions() {
        Dialog asked = ShadowDialog.getLatestDialog();
        // MainActivity shows a permission dialog on opening, and its button asks for notifications
        // with code 103.
        asked.findViewById(R.id.button_permission).performClick();
        assertFalse(asked.isShowing());
        assertRequested(103, POST_NOTIFICATIONS);
        // The first check is false, so || also calls checkStoragePermission, which requests
        // READ_MEDIA_AUDIO with code 1.
        assertFalse(helper.hasNotificationPermission() || helper.checkStoragePermission());
        assertRequested(1, READ_MEDIA_AUDIO);
        assertFalse(helper.checkImagesPermission());
        assertRequested(102, READ_MEDIA_IMAGES);
        shadowOf(activity.getApplication()).grantPermissions(POST_NOTIFICATIONS, READ_MEDIA_AUDIO, READ_MEDIA_IMAGES);
        // With everything granted, none of the checks below may request again, so the last request
        // must stay the same object.
        PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        assertTrue(helper.hasNotificationPermission() && helper.checkNotificationPermission()
                && helper.checkStoragePermission() && helper.checkImagesPermission());
        assertSame(last, shadowOf(activity).getLastRequestedPermission());
        // Android 10 to 12 have no READ_MEDIA_IMAGES; images are read there with READ_EXTERNAL_STORAGE.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        // At SDK 30 the images check falls back to READ_EXTERNAL_STORAGE, still with code 102.
        assertFalse(helper.checkImagesPermission());
        assertRequested(102, READ_EXTERNAL_STORAGE);
    }

    @Test
    public void adSdksAndBanners() {
        AppConfig.isBannerAd = true;
        // With banners on, the reopened activity adds one into ll_banner.
        openMain();
        assertEquals("Ad", ((TextView) ((LinearLayout) activity.findViewById(R.id.ll_banner)).getChildAt(0)).getText());
        AppConfig.interstitialAdType = "Wortise";
        AppConfig.nativeAdNetwork = "AppLovins MAX";
        helper.initAdSdks();
        // Both SDKs named by these settings must be initialized.
        assertTrue(WortiseSdk.isInitialized() && AppLovinSdk.getInstance(activity).isInitialized());
        String[] networks = {"Wortise", "StartApp", "AppLovins MAX"};
        String[] views = {"BannerAd", "Banner", "MaxAdView"};
        // Each banner network gives its own view class, added as the layout's first child; here
        // each is a TextView showing "Ad".
        for (int i = 0; i < networks.length; i++) {
            AppConfig.bannerAdType = networks[i];
            LinearLayout banner = new LinearLayout(activity);
            TextView ad = (TextView) helper.addBannerAd(banner);
            assertEquals(views[i], ad.getClass().getSimpleName());
            assertSame(ad, banner.getChildAt(0));
            assertEquals("Ad", ad.getText());
        }
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Without a network no banner is added, and null comes back.
        assertNull(helper.addBannerAd(new LinearLayout(activity)));
    }

    @Test
    public void interstitialEveryNthCall() {
        // With interstitials off, the call proceeds at once with position 1.
        helper.showInterstitialThenProceed(1, "");
        AppConfig.isInterstitialAd = true;
        AppConfig.interstitialAdInterval = 2;
        for (String network : new String[]{"Admob", "Wortise", "StartApp", "AppLovins MAX"}) {
            AppConfig.interstitialAdType = network;
            // The count is reset so each network starts from 0. With interval 2, the first call
            // leaves the held ad as it is and the second swaps it for another.
            AppConfig.adCount = 0;
            Object ad = heldInterstitial();
            helper.showInterstitialThenProceed(2, "");
            // New holders still return the same ad, so the ad is kept beyond one holder instance.
            assertSame(network, ad, heldInterstitial());
            helper.showInterstitialThenProceed(3, "");
            // The ad must already exist, so the change after the second call is a replacement, not
            // a first load.
            assertNotNull(network, ad);
            assertNotSame(network, ad, heldInterstitial());
        }
        // Every call proceeds, whether or not an ad was due: 1, then 2 and 3 for each of the four
        // networks.
        assertEquals("[1, 2, 3, 2, 3, 2, 3, 2, 3]", proceeded.toString());
    }

    @Test
    public void playlistsOfTheDeviceAndTheServerLibrariesStayApart() {
        DbHelper db = new DbHelper(activity);
        // The boolean picks the device or the server library. addPlaylist returns that library's
        // list, here holding only Web.
        db.addPlaylist("Device", true);
        assertEquals("Web", db.addPlaylist("Web", false).get(0).getName());
        assertEquals(1, db.getPlaylists(false).size());
        assertEquals("Device", db.getPlaylists(true).get(0).getName());
    }

    /** The interstitial that the network's holder keeps. */
    private Object heldInterstitial() {
        String network = AppConfig.interstitialAdType;
        // Any name not matched falls to the AppLovin holder, which the last network in the loop
        // relies on.
        return network.equals("Admob") ? new AdmobInterstitial(activity).getInterstitialAd()
                : network.equals("Wortise") ? new WortiseInterstitial(activity).getInterstitialAd()
                : network.equals("StartApp") ? new StartAppInterstitial(activity).getInterstitialAd()
                : new AppLovinInterstitial(activity).getInterstitialAd();
    }

    private MultipartBody request(String endpoint, String postId, File image) {
        // Each text field gets a short distinct value, so the decoded JSON shows which went where:
        // e email, pw password, n name or title, ph phone, u user id, m message.
        return (MultipartBody) helper.buildApiRequest("https://server.example/app/public/api/v1/" + endpoint, 0,
                "s", postId, "t", "l", "c", "alb", "a", "pl", "r", "e", "pw", "n", "ph", "u", "m", image);
    }

    private static byte[] bytes(MultipartBody body, int part) throws Exception {
        // Writes the part's body into an okio buffer to read its raw bytes.
        Buffer buffer = new Buffer();
        body.part(part).body().writeTo(buffer);
        return buffer.readByteArray();
    }

    private static String data(MultipartBody body, int part) throws Exception {
        assertPart(body, part, "data");
        // The data part holds the JSON in Base64, decoded here and read as UTF-8.
        return new String(Base64.getDecoder().decode(bytes(body, part)), "UTF-8");
    }

    private static void assertPart(MultipartBody body, int part, String name) {
        // A part's name appears in its Content-Disposition header.
        assertTrue(body.part(part).headers().get("Content-Disposition").contains("name=\"" + name + "\""));
    }

    private void assertRequested(int code, String permission) {
        // Checks the latest permission request: its code, and that it asked for this one
        // permission alone.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
    }
}
