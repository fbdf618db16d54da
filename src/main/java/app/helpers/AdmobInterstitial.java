package app.helpers;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/** Holds the app's one loaded AdMob interstitial, shared by all screens. */
public class AdmobInterstitial {

    private static InterstitialAd interstitialAd;
    private final Context context;

    /** Starts loading the shared interstitial when none is held yet. */
    public AdmobInterstitial(Context context) {
        this.context = context;
        if (interstitialAd == null) {
            loadAd();
        }
    }

    /** The loaded interstitial, or null when none is loaded. */
    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public static void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }

    /** Loads the next interstitial for AppConfig.interstitialAdId. */
    public void loadAd() {
        interstitialAd = InterstitialAd.load(context, AppConfig.interstitialAdId,
                new AdRequest.Builder().build());
    }
}
