// Stand-in for the Google Mobile Ads SDK: initialising it completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import q5.b_2;
import q5.c_2;

/** Entry point of the ad SDK. */
public class MobileAds {

    /** Initialises the SDK; the stand-in has nothing to set up, so the listener hears at once. */
    public static void initialize(Context context, c_2 listener) {
        listener.onInitializationComplete(new b_2());
    }
}
