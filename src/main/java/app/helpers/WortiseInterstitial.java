package app.helpers;

import android.content.Context;

import com.wortise.ads.interstitial.InterstitialAd;

/** Holds the app's one Wortise interstitial, shared by all screens. */
public class WortiseInterstitial {

    private static InterstitialAd interstitialAd;
    private final Context context;

    /** Starts loading the shared interstitial when none is held yet. */
    public WortiseInterstitial(Context context) {
        this.context = context;
        if (interstitialAd == null) {
            loadAd();
        }
    }

    /** The current interstitial (check isAvailable), or null when none was loaded. */
    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public static void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }

    /** Loads the next interstitial for AppConfig.interstitialAdId. */
    public void loadAd() {
        interstitialAd = new InterstitialAd(context, AppConfig.interstitialAdId);
        interstitialAd.loadAd();
    }
}
