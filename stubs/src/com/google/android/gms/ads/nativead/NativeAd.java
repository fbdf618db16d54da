// Stand-in for the Google Mobile Ads SDK: a native ad, a plain object with a headline.
package com.google.android.gms.ads.nativead;

/** One native ad as the stand-in loader delivers it. */
public class NativeAd {

    private final String headline;

    public NativeAd(String headline) {
        this.headline = headline;
    }

    /** The text an ad row shows. */
    public String getHeadline() {
        return headline;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
