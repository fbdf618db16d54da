// Stand-in for the Google Mobile Ads SDK: a native ad loader on a network that always has ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Loads native ads. loadAds hands back as many plain ads as asked for, one by one on the main
 * thread, as a network's answer would arrive; isLoading() is false from the last one on.
 */
public class AdLoader {

    private final NativeAd.OnNativeAdLoadedListener listener;
    private boolean loading;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAds(AdRequest request, final int count) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int left = count; left > 0; left--) {
                    loading = left > 1;
                    listener.onNativeAdLoaded(new NativeAd("Ad"));
                }
                loading = false;
            }
        });
    }

    public static class Builder {

        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
