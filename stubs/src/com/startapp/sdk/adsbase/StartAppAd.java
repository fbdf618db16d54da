// Stand-in for the StartApp SDK: an interstitial that loads at once and closes as it is shown.
package com.startapp.sdk.adsbase;

import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

/** A full-screen ad. Shown, it reports itself displayed and then hidden straight away. */
public class StartAppAd extends Ad {

    private boolean ready;

    public StartAppAd(Context context) {
    }

    /** The stand-in shows no splash ad anyway. */
    public static void disableSplash() {
    }

    /** The stand-in network always has an ad, so it is ready at once. */
    public void loadAd() {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows the ad once: it is used up, and closed as soon as it is shown. */
    public void showAd(AdDisplayListener listener) {
        ready = false;
        listener.adDisplayed(this);
        listener.adHidden(this);
    }
}
