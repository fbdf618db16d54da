// Stand-in for ExoPlayer's DefaultBandwidthMeter (minified g5.r_2, shared/NAMES.md part 3): the
// transfer listener the data sources report to; it estimates the bitrate of the last transfer.
package g5;

import android.os.SystemClock;

public class r_2 {

    private long transferStartMs;
    private long bytesTransferred;
    private long bitrateEstimate = -1;

    public synchronized void onTransferStart() {
        transferStartMs = SystemClock.elapsedRealtime();
        bytesTransferred = 0;
    }

    public synchronized void onBytesTransferred(int count) {
        bytesTransferred += count;
    }

    public synchronized void onTransferEnd() {
        long elapsedMs = SystemClock.elapsedRealtime() - transferStartMs;
        if (elapsedMs > 0) {
            bitrateEstimate = bytesTransferred * 8000 / elapsedMs;
        }
    }
}
