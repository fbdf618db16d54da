// Stand-in for the StartApp SDK: one native ad, a plain object with a title.
package com.startapp.sdk.ads.nativead;

public class NativeAdDetails {

    private final String title;

    NativeAdDetails(String title) {
        this.title = title;
    }

    /** The text an ad row shows. */
    public String getTitle() {
        return title;
    }
}
