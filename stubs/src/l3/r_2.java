// Stand-in for ExoPlayer, the player that ExoPlayer.Builder builds (minified l3.r_2 / r_2.b_2).
// It produces no audio: it holds the media list and index, opens the
// current item through its media source's data source factory and reads it on a background
// thread, then "plays" it as time passing on the main looper's clock (SystemClock.uptimeMillis),
// so an item that plays ends after its duration and the next one follows. Listeners are told on
// the main thread, in order, of K (playback state), m0 (is playing), i0 (error) and J (position
// discontinuity: 0 = the next item followed at an item's end, 1 = a seek).
package l3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import g5.k_2;
import n4.s_2;

public class r_2 implements p2_2 {

    /** A canonical WAV header: its byte rate sits at byte 28 and its samples follow it. */
    private static final int WAV_HEADER = 44;
    /** Bytes a second assumed for compressed audio (128 kbit/s), to estimate its duration. */
    private static final int COMPRESSED_BYTES_PER_SECOND = 16000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<d_2> listeners = new CopyOnWriteArrayList<>();
    private final ArrayDeque<Event> events = new ArrayDeque<>();
    private final List<s_2> items = new ArrayList<>();
    private boolean flushing;
    private int index;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean playing;
    private long positionMs;
    private long positionUptimeMs;
    /** What reading the current item found; null until it has been read. */
    private Media media;
    /** Counts the loads, so that the result of a load that was overtaken is dropped. */
    private int loadCount;
    private final Runnable itemEnd = new Runnable() {
        @Override
        public void run() {
            onItemEnd();
        }
    };

    /** ExoPlayer.Builder: e = build. */
    public static class b_2 {
        public b_2(Context context) {
        }

        public r_2 e() {
            return new r_2();
        }
    }

    /** One listener callback, as send delivers it to every listener. */
    private interface Event {
        void tell(d_2 listener);
    }

    /** Duration of an item, and where a position falls in its bytes. */
    private static final class Media {
        long dataStart;
        long bytesPerSecond;
        long durationMs;
    }

    @Override
    public void b(d_2 listener) {
        listeners.add(listener);
    }

    /** setAudioAttributes: with no audio output, the attributes and audio focus have no effect. */
    public void p(n3.e_2 audioAttributes, boolean handleAudioFocus) {
    }

    /** setMediaSources: replaces the list and goes to the start of its first item. */
    public void u(List<s_2> mediaSources) {
        items.clear();
        items.addAll(mediaSources);
        media = null;
        index = 0;
        positionMs = 0;
        positionUptimeMs = SystemClock.uptimeMillis();
        if (state != STATE_IDLE) {
            load();
        }
    }

    /** addMediaSource: appends an item. */
    public void s(s_2 mediaSource) {
        items.add(mediaSource);
    }

    @Override
    public int t() {
        return items.size();
    }

    @Override
    public void z(int mediaItemIndex) {
        if (mediaItemIndex < 0 || mediaItemIndex >= items.size()) {
            throw new IndexOutOfBoundsException("No item " + mediaItemIndex + " of " + items.size());
        }
        moveTo(mediaItemIndex, 0, 1);
    }

    /** seekTo: a position in the current item, in ms. */
    public void B0(long positionMs) {
        long target = media == null ? positionMs : Math.min(positionMs, media.durationMs);
        moveTo(index, Math.max(0, target), 1);
    }

    /** prepare: an idle player starts loading its current item. */
    public void H() {
        if (state == STATE_IDLE) {
            load();
        }
    }

    @Override
    public void y(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        update(state);
    }

    /** play. */
    public void P() {
        y(true);
    }

    @Override
    public boolean h() {
        return playWhenReady && state == STATE_READY;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public int getCurrentMediaItemIndex() {
        return index;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        long position = positionMs + SystemClock.uptimeMillis() - positionUptimeMs;
        return media == null ? position : Math.min(position, media.durationMs);
    }

    @Override
    public long getDuration() {
        return media == null ? TIME_UNSET : media.durationMs;
    }

    /** No audio is produced, so there is no audio session. */
    public int getAudioSessionId() {
        return 0;
    }

    /** Stops loading and playing; the list and position stay, and H() prepares again. */
    public void stop() {
        loadCount++;
        update(STATE_IDLE);
    }

    /** Drops the listeners and everything pending; the player is not used afterwards. */
    public void release() {
        loadCount++;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        playing = false;
    }

    /** Goes to a position in an item and reports it as J with the reason (0 = an item's end, 1 = a seek). */
    private void moveTo(int mediaItemIndex, long startMs, final int reason) {
        if (mediaItemIndex != index) {
            media = null;
        }
        index = mediaItemIndex;
        positionMs = startMs;
        positionUptimeMs = SystemClock.uptimeMillis();
        if (state != STATE_IDLE) {
            load();
        }
        send(listener -> listener.J(new p2_2.e_2(), new p2_2.e_2(), reason));
    }

    /** At an item's end the next item follows; after the last, ENDED. */
    private void onItemEnd() {
        if (index + 1 >= items.size()) {
            update(STATE_ENDED);
        } else {
            moveTo(index + 1, 0, 0);
        }
    }

    /** BUFFERING while the current item is read on a background thread; then READY, or an error. */
    private void load() {
        final int load = ++loadCount;
        if (items.isEmpty()) {
            update(STATE_ENDED);
            return;
        }
        final s_2 source = items.get(index);
        final Media known = media;
        final long startMs = positionMs;
        update(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable result;
                try {
                    final Media read = read(source, known, startMs);
                    result = new Runnable() {
                        @Override
                        public void run() {
                            if (load == loadCount) {
                                media = read;
                                positionMs = Math.min(positionMs, read.durationMs);
                                update(STATE_READY);
                            }
                        }
                    };
                } catch (final Exception e) {
                    result = new Runnable() {
                        @Override
                        public void run() {
                            if (load == loadCount) {
                                reportError(new l2_2("Source error: " + e, e));
                            }
                        }
                    };
                }
                handler.post(result);
            }
        }, "player-load").start();
    }

    private void reportError(final l2_2 error) {
        send(listener -> listener.i0(error));
        update(STATE_IDLE);
    }

    /**
     * Sets the state, tells the listeners what changed (state first, then is-playing) and times the
     * current item's end while it plays.
     */
    private void update(int newState) {
        positionMs = getCurrentPosition();
        positionUptimeMs = SystemClock.uptimeMillis();
        if (state != newState) {
            state = newState;
            final int reported = newState;
            send(listener -> listener.K(reported));
        }
        if (h() != playing) {
            playing = h();
            final boolean reported = playing;
            send(listener -> listener.m0(reported));
        }
        handler.removeCallbacks(itemEnd);
        if (playing) {
            handler.postDelayed(itemEnd, media.durationMs - positionMs);
        }
    }

    /** Tells the listeners of an event now, or after the one being delivered, so they hear events in order. */
    private void send(Event event) {
        events.add(event);
        if (flushing) {
            return;
        }
        flushing = true;
        try {
            while (!events.isEmpty()) {
                Event next = events.poll();
                for (d_2 listener : listeners) {
                    next.tell(listener);
                }
            }
        } finally {
            flushing = false;
        }
    }

    /**
     * Opens the item and reads it to the end. The first read starts at byte 0 and finds the
     * duration (from a WAV header, else estimated from the length); a later one starts at the byte
     * of startMs. Bytes that are no known audio format are an error.
     */
    private static Media read(s_2 source, Media known, long startMs) throws IOException {
        k_2 dataSource = source.dataSourceFactory.createDataSource();
        byte[] buffer = new byte[8192];
        try {
            if (known != null) {
                dataSource.open(source.mediaItem.uri, known.dataStart + startMs * known.bytesPerSecond / 1000);
                readToEnd(dataSource, buffer);
                return known;
            }
            dataSource.open(source.mediaItem.uri, 0);
            int head = 0;
            int count;
            while (head < WAV_HEADER && (count = dataSource.read(buffer, head, WAV_HEADER - head)) != -1) {
                head += count;
            }
            Media media = new Media();
            if (head == WAV_HEADER && startsWith(buffer, head, 0, "RIFF") && startsWith(buffer, head, 8, "WAVE")) {
                media.dataStart = WAV_HEADER;
                media.bytesPerSecond = (buffer[28] & 0xFF) | (buffer[29] & 0xFF) << 8
                        | (buffer[30] & 0xFF) << 16 | (buffer[31] & 0xFF) << 24;
            } else if (startsWith(buffer, head, 0, "ID3") || startsWith(buffer, head, 0, "OggS")
                    || startsWith(buffer, head, 0, "fLaC") || startsWith(buffer, head, 4, "ftyp")
                    || (head > 1 && (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xE0) == 0xE0)) {
                media.bytesPerSecond = COMPRESSED_BYTES_PER_SECOND;
            } else {
                throw new IOException("Unrecognized audio format: " + source.mediaItem.uri);
            }
            long length = head + readToEnd(dataSource, buffer);
            media.durationMs = Math.max(0, length - media.dataStart) * 1000 / media.bytesPerSecond;
            return media;
        } finally {
            dataSource.close();
        }
    }

    private static long readToEnd(k_2 dataSource, byte[] buffer) throws IOException {
        long total = 0;
        int count;
        while ((count = dataSource.read(buffer, 0, buffer.length)) != -1) {
            total += count;
        }
        return total;
    }

    private static boolean startsWith(byte[] data, int length, int offset, String tag) {
        if (length < offset + tag.length()) {
            return false;
        }
        for (int i = 0; i < tag.length(); i++) {
            if (data[offset + i] != tag.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
