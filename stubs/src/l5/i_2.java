// Stand-in for the Google Mobile Ads SDK (AdView, under the code's minified name): a plain labelled banner.
package l5;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import stubads.LabelledBanner;

/** Banner view that says "Ad" once loaded. */
public class i_2 extends LabelledBanner {

    public i_2(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** setAdSize: the stand-in banner is always the standard strip. */
    public void setAdSize(g_2 adSize) {
    }

    /** loadAd. */
    public void b(AdRequest request) {
        fill();
    }
}
