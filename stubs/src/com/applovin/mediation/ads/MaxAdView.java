// Stand-in for the AppLovin MAX SDK: a plain labelled banner.
package com.applovin.mediation.ads;

import android.content.Context;

import stubads.LabelledBanner;

/** Banner view that says "Ad" once loaded. */
public class MaxAdView extends LabelledBanner {

    public MaxAdView(String adUnitId, Context context) {
        super(context);
    }

    public void loadAd() {
        fill();
    }
}
