// Stand-in for the Google Mobile Ads SDK: initialising it completes at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/** Entry point of the ad SDK. */
public class MobileAds {

    /** Initialises the SDK; the stand-in has nothing to set up, so the listener hears at once. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }
}
