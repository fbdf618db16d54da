package com.evrolia.ustaz_abubeker_ahmed;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.helpers.DbHelper;
import items.Song;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads songs one after another on a background thread. The actions
 * "com.mydownload.action.START" (sent while idle) and "com.mydownload.action.ADD" (while busy) both
 * queue a download of "downloadUrl" into "file_path"/"file_name"; each file is
 * written encrypted with the AES/CTR key and IV that PlayerService decrypts with, and the song
 * ("item") is then recorded in DbHelper as downloaded. The service stops once the queue is empty.
 */
public class DownloadService extends Service {

    /** PlayerService's key and IV. */
    private static final byte[] KEY_BYTES = "YOUR_AES_KEY_16B".getBytes();
    private static final byte[] IV_BYTES = "YOUR_AES_IV_16BY".getBytes();

    private static DownloadService instance;

    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private DbHelper dbHelper;
    /** Downloads queued or running; changed on the main thread only. */
    private int pending;

    /** The running service, or null when none runs. */
    public static DownloadService getInstance() {
        return instance;
    }

    /** True while a download is queued or running. */
    public static boolean isDownloading() {
        return instance != null && instance.pending > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        dbHelper = new DbHelper(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("downloadUrl");
        final File file = new File(intent.getStringExtra("file_path"), intent.getStringExtra("file_name"));
        final Song song = (Song) intent.getSerializableExtra("item");
        pending++;
        queue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, file);
                    dbHelper.addDownload(song);
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // stopSelf(startId) stops only if no later start has come in meanwhile.
                        if (--pending == 0) {
                            stopSelf(startId);
                        }
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    /** Fetches the url and writes its bytes encrypted (AES/CTR/NoPadding) into the file. */
    private void download(String url, File file) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY_BYTES, "AES"), new IvParameterSpec(IV_BYTES));
        file.getParentFile().mkdirs();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new CipherOutputStream(new FileOutputStream(file), cipher)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        queue.shutdownNow();
        dbHelper.close();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
