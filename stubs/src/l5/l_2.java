// Stand-in for the Google Mobile Ads SDK (FullScreenContentCallback, under the code's minified name).
package l5;

/** Told when a full-screen ad closes or cannot be shown; subclasses override what they need. */
public class l_2 {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(a_2 adError) {
    }
}
