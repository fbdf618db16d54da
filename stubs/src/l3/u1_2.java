// Stand-in for ExoPlayer's MediaItem and its Builder (minified l3.u1_2 / u1_2.c_2):
// the URI of one item of the player's list.
package l3;

import android.net.Uri;

public class u1_2 {

    public final Uri uri;

    private u1_2(Uri uri) {
        this.uri = uri;
    }

    /** MediaItem.Builder: e = setUri, a = build. */
    public static class c_2 {
        private Uri uri;

        public c_2 e(Uri uri) {
            this.uri = uri;
            return this;
        }

        public u1_2 a() {
            return new u1_2(uri);
        }
    }
}
