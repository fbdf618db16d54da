// Stand-in for ExoPlayer's DefaultDataSourceFactory (minified g5.t_2): its
// sources open http/https URLs by URL connection, file: URIs and plain paths as files, and other
// URIs (content:) through the content resolver.
package g5;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class t_2 implements k_2.a_2 {

    private final Context context;
    private final String userAgent;
    private final r_2 listener;

    public t_2(Context context, String userAgent, r_2 listener) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public k_2 createDataSource() {
        return new Source();
    }

    private class Source implements k_2 {
        private InputStream input;
        private HttpURLConnection connection;

        @Override
        public long open(Uri uri, long position) throws IOException {
            String scheme = uri.getScheme();
            long length = -1;
            if ("http".equals(scheme) || "https".equals(scheme)) {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                if (position > 0) {
                    connection.setRequestProperty("Range", "bytes=" + position + "-");
                }
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    throw new IOException("HTTP " + code + " for " + uri);
                }
                input = connection.getInputStream();
                length = connection.getContentLength();
                if (code != 206) {
                    // The server sent the whole file.
                    skip(position);
                    length = length < 0 ? -1 : length - position;
                }
            } else if (scheme == null || "file".equals(scheme)) {
                File file = new File(uri.getPath());
                input = new FileInputStream(file);
                skip(position);
                length = file.length() - position;
            } else {
                input = context.getContentResolver().openInputStream(uri);
                if (input == null) {
                    throw new IOException("Cannot open " + uri);
                }
                skip(position);
            }
            listener.onTransferStart();
            return length;
        }

        private void skip(long count) throws IOException {
            while (count > 0) {
                long skipped = input.skip(count);
                if (skipped <= 0) {
                    if (input.read() < 0) {
                        return;
                    }
                    skipped = 1;
                }
                count -= skipped;
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int count = input.read(buffer, offset, length);
            if (count > 0) {
                listener.onBytesTransferred(count);
            }
            return count;
        }

        @Override
        public void close() throws IOException {
            try {
                if (input != null) {
                    input.close();
                    listener.onTransferEnd();
                }
            } finally {
                input = null;
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }
    }
}
