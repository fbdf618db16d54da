// Stand-in for the Google Mobile Ads SDK (AdError).
package com.google.android.gms.ads;

/** An ad error; the stand-in network never fails, so none is made. */
public class AdError {
}
