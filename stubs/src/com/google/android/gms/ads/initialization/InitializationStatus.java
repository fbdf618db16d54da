// Stand-in for the Google Mobile Ads SDK (InitializationStatus).
package com.google.android.gms.ads.initialization;

/** The state after initialisation: the stand-in is always ready. */
public class InitializationStatus {
}
