// Stand-in for the AppLovin SDK: its settings.
package com.applovin.sdk;

import java.util.List;

public class AppLovinSdkSettings {

    /** Accepted; the stand-in serves the same ads to every device. */
    public void setTestDeviceAdvertisingIds(List<String> advertisingIds) {
    }
}
