// Stand-in for the Wortise SDK: a plain labelled banner.
package com.wortise.ads.banner;

import android.content.Context;

import com.wortise.ads.AdSize;

import stubads.LabelledBanner;

/** Banner view that says "Ad" once loaded. */
public class BannerAd extends LabelledBanner {

    public BannerAd(Context context) {
        super(context);
    }

    /** The stand-in banner is always the 50dp strip. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd() {
        fill();
    }
}
