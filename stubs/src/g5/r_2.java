// Stand-in for ExoPlayer's DefaultBandwidthMeter (minified g5.r_2): the
// transfer listener the data sources report to. Nothing here asks it for a bandwidth estimate (the
// player stand-in picks no tracks by bitrate), so it keeps no count.
package g5;

public class r_2 {

    public void onTransferStart() {
    }

    public void onBytesTransferred(int count) {
    }

    public void onTransferEnd() {
    }
}
