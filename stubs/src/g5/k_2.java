// Stand-in for ExoPlayer's DataSource and DataSource.Factory (minified g5.k_2 / k_2.a_2),
// in a minimal shape of its own: open at a byte position, read, close.
package g5;

import android.net.Uri;

import java.io.IOException;

public interface k_2 {

    /** Opens uri at byte position; returns the number of bytes from there to the end, or -1 if unknown. */
    long open(Uri uri, long position) throws IOException;

    /** Reads up to length bytes into buffer at offset; returns the count, or -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    /** DataSource.Factory. */
    interface a_2 {
        k_2 createDataSource();
    }
}
