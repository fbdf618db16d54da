// Stand-in for the Google Mobile Ads SDK (AdSize, under the code's minified name).
package l5;

/** Banner sizes; only the standard banner is used. */
public class g_2 {

    /** BANNER. */
    public static final g_2 i = new g_2();

    private g_2() {
    }
}
