// Stand-in for ExoPlayer's PlaybackException (minified l3.l2_2): the error
// the player stand-in reports to onPlayerError when an item cannot be opened or read.
package l3;

public class l2_2 extends Exception {

    public l2_2(String message, Throwable cause) {
        super(message, cause);
    }
}
