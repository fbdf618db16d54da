// Stand-in for the Wortise SDK: a plain labelled banner.
package com.wortise.ads.banner;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.wortise.ads.AdSize;

/** Banner view: a 50dp strip that says "Ad" once loaded. */
public class BannerAd extends TextView {

    public BannerAd(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
        setBackgroundColor(0xFFE0E0E0);
        setTextColor(0xFF212121);
    }

    /** The stand-in banner is always the 50dp strip. */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** The network always has an ad, so it shows at once. */
    public void loadAd() {
        setText("Ad");
    }
}
