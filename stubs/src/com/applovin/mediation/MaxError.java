// Stand-in for the AppLovin MAX SDK: an ad error; the stand-in network never fails, so none is made.
package com.applovin.mediation;

public interface MaxError {
}
