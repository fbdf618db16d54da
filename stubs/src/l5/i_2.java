// Stand-in for the Google Mobile Ads SDK (AdView, under the code's minified name): a plain labelled banner.
package l5;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

/** Banner view: a 50dp strip that says "Ad" once loaded. */
public class i_2 extends TextView {

    public i_2(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
        setBackgroundColor(0xFFE0E0E0);
        setTextColor(0xFF212121);
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** setAdSize: the stand-in banner is always the standard strip. */
    public void setAdSize(g_2 adSize) {
    }

    /** loadAd: the network always has an ad, so it shows at once. */
    public void b(AdRequest request) {
        setText("Ad");
    }
}
