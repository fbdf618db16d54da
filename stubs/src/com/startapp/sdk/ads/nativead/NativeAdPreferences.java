// Stand-in for the StartApp SDK: what a native ad load asks for.
package com.startapp.sdk.ads.nativead;

/** Only the number of ads matters to the stand-in; it delivers no images. */
public class NativeAdPreferences {

    int adsNumber = 1;

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
        return this;
    }

    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int primaryImageSize) {
        return this;
    }
}
