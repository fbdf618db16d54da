// Stand-in for ExoPlayer's AudioAttributes and its Builder (minified n3.e_2 / e_2.e_3,
// shared/NAMES.md part 3). The player stand-in produces no audio, so it only keeps them.
package n3;

public class e_2 {

    public final int usage;
    public final int contentType;

    private e_2(int usage, int contentType) {
        this.usage = usage;
        this.contentType = contentType;
    }

    /** AudioAttributes.Builder: f = setUsage, c = setContentType, a = build. */
    public static class e_3 {
        private int usage;
        private int contentType;

        public e_3 f(int usage) {
            this.usage = usage;
            return this;
        }

        public e_3 c(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public e_2 a() {
            return new e_2(usage, contentType);
        }
    }
}
