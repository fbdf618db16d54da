package app.helpers;

import android.content.Context;

import com.applovin.mediation.ads.MaxInterstitialAd;

/** Holds the app's one AppLovin MAX interstitial, shared by all screens. */
public class AppLovinInterstitial {

    private static MaxInterstitialAd interstitialAd;
    private final Context context;

    public AppLovinInterstitial(Context context) {
        this.context = context;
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
