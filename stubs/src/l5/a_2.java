// Stand-in for the Google Mobile Ads SDK (AdError, under the code's minified name).
package l5;

/** An ad error; the stand-in network never fails, so none is made. */
public class a_2 {
}
