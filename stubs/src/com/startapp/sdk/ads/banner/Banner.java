// Stand-in for the StartApp SDK: a plain labelled banner.
package com.startapp.sdk.ads.banner;

import android.content.Context;

import stubads.LabelledBanner;

/** Banner view that says "Ad" once loaded. */
public class Banner extends LabelledBanner {

    public Banner(Context context) {
        super(context);
    }

    public void loadAd() {
        fill();
    }
}
