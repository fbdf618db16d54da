package app.helpers;

import android.content.Context;

import com.applovin.mediation.ads.MaxInterstitialAd;

/** Holds the app's one AppLovin MAX interstitial, shared by all screens. */
public class AppLovinInterstitial {

    private static MaxInterstitialAd interstitialAd;
    private final Context context;

    /** Starts loading the shared interstitial when none is held yet. */
    public AppLovinInterstitial(Context context) {
        this.context = context;
        if (interstitialAd == null) {
            loadAd();
        }
    }

    /** The current interstitial (check isReady), or null when none was loaded. */
    public MaxInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public static void setInterstitialAd(MaxInterstitialAd ad) {
        interstitialAd = ad;
    }

    /** Loads the next interstitial for AppConfig.interstitialAdId. */
    public void loadAd() {
        interstitialAd = new MaxInterstitialAd(AppConfig.interstitialAdId, context);
        interstitialAd.loadAd();
    }
}
