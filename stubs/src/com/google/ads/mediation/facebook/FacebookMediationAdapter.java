// Stand-in for the Facebook mediation adapter of the Google Mobile Ads SDK, named as the key of request extras.
package com.google.ads.mediation.facebook;

public class FacebookMediationAdapter {
}
