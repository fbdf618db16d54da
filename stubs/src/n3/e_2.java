// Stand-in for ExoPlayer's AudioAttributes and its Builder (minified n3.e_2 / e_2.e_3).
// The player stand-in produces no audio, so nothing reads the attributes.
package n3;

public class e_2 {

    private e_2() {
    }

    /** AudioAttributes.Builder: f = setUsage, c = setContentType, a = build. */
    public static class e_3 {

        public e_3 f(int usage) {
            return this;
        }

        public e_3 c(int contentType) {
            return this;
        }

        public e_2 a() {
            return new e_2();
        }
    }
}
