package com.evrolia.ustaz_abubeker_ahmed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.helpers.ApiClient;
import app.helpers.ApiParamsBuilder;
import app.helpers.AppConfig;
import app.helpers.MainScreenHelper;
import okhttp3.RequestBody;

/**
 * The launcher. Reads the app settings from the server into AppConfig, starts the ad SDKs, then
 * shows the update dialog when the server asks for an update, or opens the login screen on the
 * first run and the main screen after. Opened from the player's notification ("isnoti"), it opens
 * the main screen at once.
 */
public class SplashActivity extends AppCompatActivity {

    private static final String APP_DETAILS_URL = "https://server.example/app/public/api/v1/app_details";

    MainScreenHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        helper = new MainScreenHelper(this);

        if (getIntent().getBooleanExtra("isnoti", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (helper.isNetworkConnected()) {
            loadAppDetails();
        } else {
            // Without a network the settings keep their defaults (ads off), and the downloads
            // and the device's music stay reachable.
            openNextScreen();
        }
    }

    private void loadAppDetails() {
        final RequestBody body = helper.buildApiRequest(APP_DETAILS_URL, 0, "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", null);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                return ApiClient.post(APP_DETAILS_URL, body);
            }

            @Override
            protected void onPostExecute(String result) {
                onAppDetails(result);
            }
        }.execute();
    }

    /**
     * A failed or unreadable answer opens the app with the default settings; a refused package
     * ("-1") shows the server's message and goes no further.
     */
    private void onAppDetails(String result) {
        boolean update;
        String updateMessage;
        try {
            JsonObject answer = JsonParser.parseString(result).getAsJsonObject();
            if (answer.get("code").getAsString().equals("-1")) {
                helper.showAlertDialog(getString(R.string.error_unauth_access), answer.get("message").getAsString());
                return;
            }
            JsonObject data = answer.getAsJsonObject("data");
            AppConfig.isBannerAd = data.get("banner_ad").getAsBoolean();
            AppConfig.bannerAdType = data.get("banner_ad_type").getAsString();
            AppConfig.bannerAdId = data.get("banner_ad_id").getAsString();
            AppConfig.isInterstitialAd = data.get("interstitial_ad").getAsBoolean();
            AppConfig.interstitialAdType = data.get("interstitial_ad_type").getAsString();
            AppConfig.interstitialAdId = data.get("interstitial_ad_id").getAsString();
            // Both intervals divide the counts they space out, so they stay at least 1.
            AppConfig.interstitialAdInterval = Math.max(1, data.get("interstitial_ad_click").getAsInt());
            AppConfig.isNativeAd = data.get("native_ad").getAsBoolean();
            AppConfig.nativeAdNetwork = data.get("native_ad_type").getAsString();
            AppConfig.nativeAdId = data.get("native_ad_id").getAsString();
            AppConfig.nativeAdInterval = Math.max(1, data.get("native_ad_position").getAsInt());
            AppConfig.startappAppId = data.get("startapp_app_id").getAsString();
            AppConfig.wortiseAppKey = data.get("wortise_app_key").getAsString();
            AppConfig.appUpdateUrl = data.get("app_update_url").getAsString();
            AppConfig.isAppUpdateCancel = data.get("app_update_cancel").getAsBoolean();
            update = data.get("app_update").getAsBoolean();
            updateMessage = data.get("app_update_message").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
            openNextScreen();
            return;
        }
        helper.initAdSdks();

        if (update) {
            // Its cancel button goes on to login or main as openNextScreen does.
            helper.showUpdateDialog(updateMessage, true);
        } else {
            openNextScreen();
        }
    }

    /**
     * As the update dialog's cancel does: the first run clears the flag and opens login, later
     * runs open the main screen.
     */
    private void openNextScreen() {
        ApiParamsBuilder apiParamsBuilder = new ApiParamsBuilder(this);
        Intent intent;
        if (apiParamsBuilder.isFirst()) {
            apiParamsBuilder.setIsFirst(false);
            intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "");
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
