// Stand-in for the Google Mobile Ads SDK (AdView): a plain labelled banner.
package com.google.android.gms.ads;

import android.content.Context;

import stubads.LabelledBanner;

/** Banner view that says "Ad" once loaded. */
public class AdView extends LabelledBanner {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** The stand-in banner is always the standard strip. */
    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest request) {
        fill();
    }
}
