// Shared by the ad SDK stand-ins' banner views (AdMob's AdView, StartApp's Banner, Wortise's BannerAd,
// AppLovin's MaxAdView); part of no SDK: the plain labelled 50dp strip that each of them shows.
package stubads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** A banner that says "Ad" once filled. */
public class LabelledBanner extends TextView {

    protected LabelledBanner(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight(Math.round(50 * context.getResources().getDisplayMetrics().density));
        setBackgroundColor(0xFFE0E0E0);
        setTextColor(0xFF212121);
    }

    /** The network always has an ad, so a load fills the banner at once. */
    protected void fill() {
        setText("Ad");
    }
}
