package helpers;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Data source factory for downloaded songs: its sources read a local file (a path or a file: URI)
 * that was encrypted with AES/CTR and decrypt it on the fly, from any byte position.
 */
public class EncryptedDataSourceFactory implements DataSource.Factory {

    private static final int BLOCK_SIZE = 16;

    private final Cipher cipher;
    private final SecretKeySpec secretKey;
    private final IvParameterSpec iv;
    private final TransferListener transferListener;

    public EncryptedDataSourceFactory(Cipher cipher, SecretKeySpec secretKey, IvParameterSpec iv, TransferListener transferListener) {
        this.cipher = cipher;
        this.secretKey = secretKey;
        this.iv = iv;
        this.transferListener = transferListener;
    }

    @Override
    public DataSource createDataSource() {
        EncryptedDataSource dataSource = new EncryptedDataSource();
        dataSource.addTransferListener(transferListener);
        return dataSource;
    }

    private class EncryptedDataSource extends BaseDataSource {
        private final byte[] encrypted = new byte[8192];
        private Uri uri;
        private RandomAccessFile file;
        private Cipher decryptor;

        EncryptedDataSource() {
            super(false);
        }

        /**
         * Each open gets a cipher of its own. In CTR mode the key stream at byte `position` starts
         * from the IV advanced by position / 16 blocks, less the first position % 16 bytes of it.
         */
        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            long position = dataSpec.position;
            transferInitializing(dataSpec);
            file = new RandomAccessFile(uri.getPath(), "r");
            try {
                decryptor = Cipher.getInstance(cipher.getAlgorithm());
                decryptor.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(counterAt(position / BLOCK_SIZE)));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            file.seek(position - position % BLOCK_SIZE);
            byte[] skipped = new byte[(int) (position % BLOCK_SIZE)];
            file.readFully(skipped);
            decryptor.update(skipped);
            transferStarted(dataSpec);
            return file.length() - position;
        }

        /** The IV as a 128-bit big-endian counter, advanced by the given number of blocks. */
        private byte[] counterAt(long blocks) {
            byte[] counter = iv.getIV();
            for (int i = counter.length - 1; i >= 0 && blocks != 0; i--) {
                long sum = (counter[i] & 0xFF) + (blocks & 0xFF);
                counter[i] = (byte) sum;
                blocks = (blocks >>> 8) + (sum >>> 8);
            }
            return counter;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int count = file.read(encrypted, 0, Math.min(length, encrypted.length));
            if (count < 0) {
                return C.RESULT_END_OF_INPUT;
            }
            try {
                decryptor.update(encrypted, 0, count, buffer, offset);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            bytesTransferred(count);
            return count;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            uri = null;
            if (file != null) {
                file.close();
                file = null;
                transferEnded();
            }
        }
    }
}
