// Stand-in for the Wortise SDK: initialised at once.
package com.wortise.ads;

import android.content.Context;

public class WortiseSdk {

    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    /** The stand-in network needs no set-up for the app key. */
    public static void initialize(Context context, String appKey) {
        initialized = true;
    }
}
