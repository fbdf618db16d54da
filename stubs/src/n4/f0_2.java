// Stand-in for ExoPlayer's ProgressiveMediaSource and its Factory (minified n4.f0_2 / f0_2.b_2):
// a media source read from start to end through a data source.
package n4;

import g5.k_2;
import l3.u1_2;

public class f0_2 extends s_2 {

    private f0_2(k_2.a_2 dataSourceFactory, u1_2 mediaItem) {
        super(dataSourceFactory, mediaItem);
    }

    /** ProgressiveMediaSource.Factory: b = createMediaSource. */
    public static class b_2 {
        private final k_2.a_2 dataSourceFactory;

        public b_2(k_2.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public f0_2 b(u1_2 mediaItem) {
            return new f0_2(dataSourceFactory, mediaItem);
        }
    }
}
