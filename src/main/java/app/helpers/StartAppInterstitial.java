package app.helpers;

import android.content.Context;

import com.startapp.sdk.adsbase.StartAppAd;

/** Holds the app's one StartApp interstitial, shared by all screens. */
public class StartAppInterstitial {

    private static StartAppAd interstitialAd;
    private final Context context;

    /** Starts loading the shared interstitial when none is held yet. */
    public StartAppInterstitial(Context context) {
        this.context = context;
        if (interstitialAd == null) {
            loadAd();
        }
    }

    /** The current interstitial (check isReady), or null when none was loaded. */
    public StartAppAd getInterstitialAd() {
        return interstitialAd;
    }

    public static void setInterstitialAd(StartAppAd ad) {
        interstitialAd = ad;
    }

    /** Loads the next interstitial (StartApp needs no unit id; the app id is set at init). */
    public void loadAd() {
        interstitialAd = new StartAppAd(context);
        interstitialAd.loadAd();
    }
}
