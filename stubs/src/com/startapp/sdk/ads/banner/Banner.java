// Stand-in for the StartApp SDK: a plain labelled banner.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** Banner view: a 50dp strip that says "Ad" once loaded. */
public class Banner extends TextView {

    public Banner(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
        setBackgroundColor(0xFFE0E0E0);
        setTextColor(0xFF212121);
    }

    /** The network always has an ad, so it shows at once. */
    public void loadAd() {
        setText("Ad");
    }
}
