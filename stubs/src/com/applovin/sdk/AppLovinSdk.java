// Stand-in for the AppLovin SDK: the SDK object, initialised at once.
package com.applovin.sdk;

import android.content.Context;

/** The one SDK instance of the app. */
public class AppLovinSdk {

    private static AppLovinSdk instance;
    private boolean initialized;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    /** The stand-in network needs no set-up, so it is initialised at once. */
    public static void initializeSdk(Context context) {
        getInstance(context).initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Accepted; the stand-in serves its own ads whatever the provider. */
    public void setMediationProvider(String provider) {
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }
}
