// Stand-in for the Google Mobile Ads SDK: an ad request, built from network extras.
package com.google.android.gms.ads;

import android.os.Bundle;

/** One ad request. The stand-in network always has an ad, so the extras change nothing. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /** Adds the extras for one mediation adapter (for example "npa" = "1"). */
        public Builder addNetworkExtras(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
