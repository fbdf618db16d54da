// Stand-in for the Google Mobile Ads SDK: an interstitial that loads at once and closes as it is shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import l5.l_2;

/** A full-screen ad. Shown, it reports itself dismissed straight away. */
public class InterstitialAd {

    private l_2 callback;

    private InterstitialAd() {
    }

    /** Loads an interstitial for the unit; the stand-in network always has one, so it is returned at once. */
    public static InterstitialAd load(Context context, String adUnitId, AdRequest request) {
        return new InterstitialAd();
    }

    /** setFullScreenContentCallback. */
    public void c(l_2 callback) {
        this.callback = callback;
    }

    /** show: the ad is closed as soon as it is shown. */
    public void e(Activity activity) {
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
