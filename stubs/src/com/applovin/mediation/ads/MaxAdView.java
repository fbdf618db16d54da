// Stand-in for the AppLovin MAX SDK: a plain labelled banner.
package com.applovin.mediation.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** Banner view that says "Ad" once loaded. */
public class MaxAdView extends TextView {

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE0E0E0);
        setTextColor(0xFF212121);
    }

    /** The network always has an ad, so it shows at once. */
    public void loadAd() {
        setText("Ad");
    }
}
