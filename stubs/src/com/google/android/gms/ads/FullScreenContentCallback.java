// Stand-in for the Google Mobile Ads SDK (FullScreenContentCallback).
package com.google.android.gms.ads;

/** Told when a full-screen ad closes or cannot be shown; subclasses override what they need. */
public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
