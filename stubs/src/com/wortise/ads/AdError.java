// Stand-in for the Wortise SDK: an ad error; the stand-in network never fails, so none is made.
package com.wortise.ads;

public class AdError {
}
