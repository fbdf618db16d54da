// Stand-in for the Wortise SDK: an interstitial that loads at once and closes as it is shown.
package com.wortise.ads.interstitial;

import android.content.Context;

import com.wortise.ads.AdError;

/** A full-screen ad. Shown, it reports itself shown and then dismissed straight away. */
public class InterstitialAd {

    private Listener listener;
    private boolean available;

    public InterstitialAd(Context context, String adUnitId) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The stand-in network always has an ad, so it is available at once. */
    public void loadAd() {
        available = true;
        if (listener != null) {
            listener.onInterstitialLoaded(this);
        }
    }

    public boolean isAvailable() {
        return available;
    }

    /** Shows the ad once: it is used up, and closed as soon as it is shown. */
    public void showAd() {
        available = false;
        if (listener != null) {
            listener.onInterstitialShown(this);
            listener.onInterstitialDismissed(this);
        }
    }

    public interface Listener {
        void onInterstitialShown(InterstitialAd ad);

        void onInterstitialDismissed(InterstitialAd ad);

        void onInterstitialClicked(InterstitialAd ad);

        void onInterstitialLoaded(InterstitialAd ad);

        void onInterstitialFailed(InterstitialAd ad, AdError error);
    }
}
