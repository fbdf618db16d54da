// Stand-in for the StartApp SDK: initialising it needs nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {

    /** Initialises the SDK for the app id; the stand-in network needs no set-up. */
    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
