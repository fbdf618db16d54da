// Stand-in for the Google consent SDK: no consent form is ever shown, so no consent to personalise is held.
package com.google.ads.consent;

import android.content.Context;

/** The app's stored ad consent. */
public class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** Without a consent given, ads are asked for non-personalized. */
    public ConsentStatus getConsentStatus() {
        return ConsentStatus.NON_PERSONALIZED;
    }
}
