// Stand-in for the Google Mobile Ads SDK: the AdMob mediation adapter, named as the key of request extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
