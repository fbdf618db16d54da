// Stand-in for the Google Mobile Ads SDK: an interstitial that loads at once and closes as it is shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/** A full-screen ad. Shown, it reports itself dismissed straight away. */
public class InterstitialAd {

    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    /** Loads an interstitial for the unit; the stand-in network always has one, so it is returned at once. */
    public static InterstitialAd load(Context context, String adUnitId, AdRequest request) {
        return new InterstitialAd();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** The ad is closed as soon as it is shown. */
    public void show(Activity activity) {
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
