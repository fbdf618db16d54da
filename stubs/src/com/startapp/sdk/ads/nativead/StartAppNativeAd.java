// Stand-in for the StartApp SDK: a native ad loader on a network that always has ads.
package com.startapp.sdk.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;

/**
 * Loads native ads: as many plain ads as the preferences ask for, reported on the main thread
 * as a network's answer would arrive.
 */
public class StartAppNativeAd extends Ad {

    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    public void loadAd(final NativeAdPreferences preferences, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                nativeAds.clear();
                for (int n = 0; n < preferences.adsNumber; n++) {
                    nativeAds.add(new NativeAdDetails("Ad"));
                }
                listener.onReceiveAd(StartAppNativeAd.this);
            }
        });
    }

    /** The ads of the last load. */
    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
