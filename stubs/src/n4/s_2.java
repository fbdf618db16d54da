// Stand-in for ExoPlayer's MediaSource (minified n4.s_2): one item of the
// player's list, with the data source factory that opens it.
package n4;

import g5.k_2;
import l3.u1_2;

public class s_2 {

    public final k_2.a_2 dataSourceFactory;
    public final u1_2 mediaItem;

    protected s_2(k_2.a_2 dataSourceFactory, u1_2 mediaItem) {
        this.dataSourceFactory = dataSourceFactory;
        this.mediaItem = mediaItem;
    }
}
