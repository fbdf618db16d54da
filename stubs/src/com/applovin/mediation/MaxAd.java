// Stand-in for the AppLovin MAX SDK: an ad, as its listener is told of it.
package com.applovin.mediation;

public interface MaxAd {
}
