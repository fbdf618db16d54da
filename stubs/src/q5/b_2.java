// Stand-in for the Google Mobile Ads SDK (InitializationStatus, under the code's minified name).
package q5;

/** The state after initialisation: the stand-in is always ready. */
public class b_2 {
}
