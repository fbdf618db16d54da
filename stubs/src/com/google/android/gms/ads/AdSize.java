// Stand-in for the Google Mobile Ads SDK (AdSize).
package com.google.android.gms.ads;

/** Banner sizes; only the standard banner is used. */
public class AdSize {

    /** The standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
