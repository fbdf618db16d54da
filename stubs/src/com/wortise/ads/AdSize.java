// Stand-in for the Wortise SDK: banner sizes.
package com.wortise.ads;

public class AdSize {

    public static final AdSize HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
