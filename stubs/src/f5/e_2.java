// Stand-in for ExoPlayer's PlayerNotificationManager (minified f5.e_2) with
// its Builder (c_2), NotificationListener (g_2), MediaDescriptionAdapter (e_3) and BitmapCallback
// (b_2). Whenever the player changes it posts a media notification built from the description
// adapter, with previous / play-pause / next / stop buttons, and tells the notification listener;
// when the player goes idle it cancels it. Play and pause act on the player; previous does what
// the player's seekToPrevious does (back an item within an item's first 3000 ms, its default max
// seek-to-previous position, else the start of the current item, as on the first item), next moves
// the player to the next item (wrapping) and stop is left to the app: the buttons broadcast
// "com.google.android.exoplayer.prev|next|stop", which the app listens to as well.
package f5;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Arrays;

import l3.p2_2;

public class e_2 {

    private static final String ACTION_PLAY = "com.google.android.exoplayer.play";
    private static final String ACTION_PAUSE = "com.google.android.exoplayer.pause";
    private static final String ACTION_PREVIOUS = "com.google.android.exoplayer.prev";
    private static final String ACTION_NEXT = "com.google.android.exoplayer.next";
    private static final String ACTION_STOP = "com.google.android.exoplayer.stop";
    private static final String ACTION_DISMISS = "com.google.android.exoplayer.dismiss";

    private final Context context;
    private final int notificationId;
    private final String channelId;
    private final g_2 notificationListener;
    private final e_3 descriptionAdapter;
    private final int smallIcon;
    private final int nextIcon;
    private final int previousIcon;
    private final int playIcon;
    private final int pauseIcon;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final b_2 bitmapCallback = new b_2();
    private p2_2 player;
    private int priority;
    private boolean usePlayPause;
    private boolean useNext;
    private boolean usePrevious;
    private boolean useStop;
    private boolean useNextInCompactView;
    private boolean usePreviousInCompactView;
    private MediaSessionCompat.Token mediaSessionToken;
    private Bitmap largeIcon;
    private boolean updatePending;
    private boolean posted;

    private final p2_2.d_2 playerListener = new p2_2.d_2() {
        @Override
        public void K(int playbackState) {
            invalidate();
        }

        @Override
        public void m0(boolean isPlaying) {
            invalidate();
        }

        @Override
        public void J(p2_2.e_2 oldPosition, p2_2.e_2 newPosition, int reason) {
            invalidate();
        }
    };

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            updateNotification();
        }
    };

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int count = player.t();
            if (ACTION_PLAY.equals(action) || ACTION_PAUSE.equals(action)) {
                player.y(ACTION_PLAY.equals(action));
            } else if (ACTION_PREVIOUS.equals(action) && count > 0) {
                int index = player.getCurrentMediaItemIndex();
                player.z(index > 0 && player.getCurrentPosition() <= 3000 ? index - 1 : index);
            } else if (ACTION_NEXT.equals(action) && count > 0) {
                player.z((player.getCurrentMediaItemIndex() + 1) % count);
            } else if (ACTION_DISMISS.equals(action)) {
                cancel(true);
            }
        }
    };

    private e_2(c_2 builder) {
        context = builder.context;
        notificationId = builder.notificationId;
        channelId = builder.channelId;
        notificationListener = builder.notificationListener;
        descriptionAdapter = builder.descriptionAdapter;
        smallIcon = builder.smallIcon;
        nextIcon = builder.nextIcon;
        previousIcon = builder.previousIcon;
        playIcon = builder.playIcon;
        pauseIcon = builder.pauseIcon;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(builder.channelName), builder.channelImportance);
            channel.setDescription(context.getString(builder.channelDescription));
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }
    }

    /** setPlayer. */
    public void v(p2_2 player) {
        this.player = player;
        player.b(playerListener);
        invalidate();
    }

    /** setPriority (a NotificationCompat priority). */
    public void w(int priority) {
        this.priority = priority;
        invalidate();
    }

    /** setUsePlayPauseActions. */
    public void A(boolean use) {
        usePlayPause = use;
        invalidate();
    }

    /** setUseFastForwardAction: this stand-in draws no fast-forward button (the app turns it off). */
    public void x(boolean use) {
    }

    /** setUseRewindAction: this stand-in draws no rewind button (the app turns it off). */
    public void D(boolean use) {
    }

    /** setUseNextAction. */
    public void y(boolean use) {
        useNext = use;
        invalidate();
    }

    /** setUsePreviousAction. */
    public void B(boolean use) {
        usePrevious = use;
        invalidate();
    }

    /** setUseStopAction. */
    public void E(boolean use) {
        useStop = use;
        invalidate();
    }

    /** setUseNextActionInCompactView. */
    public void z(boolean use) {
        useNextInCompactView = use;
        invalidate();
    }

    /** setUsePreviousActionInCompactView. */
    public void C(boolean use) {
        usePreviousInCompactView = use;
        invalidate();
    }

    /** setMediaSessionToken. */
    public void u(MediaSessionCompat.Token token) {
        mediaSessionToken = token;
        invalidate();
    }

    /** Updates the notification once, after the changes made in the current main-thread task. */
    private void invalidate() {
        if (player != null && !updatePending) {
            updatePending = true;
            handler.post(update);
        }
    }

    private void updateNotification() {
        updatePending = false;
        int state = player.getPlaybackState();
        if (state == p2_2.STATE_IDLE || player.t() == 0) {
            cancel(false);
            return;
        }
        boolean ongoing = player.getPlayWhenReady()
                && (state == p2_2.STATE_BUFFERING || state == p2_2.STATE_READY);
        Bitmap icon = descriptionAdapter.b(player, bitmapCallback);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setLargeIcon(icon != null ? icon : largeIcon)
                .setContentTitle(descriptionAdapter.d(player))
                .setContentText(descriptionAdapter.e(player))
                .setSubText(descriptionAdapter.c(player))
                .setContentIntent(descriptionAdapter.a(player))
                .setDeleteIntent(broadcast(ACTION_DISMISS))
                .setPriority(priority)
                .setOngoing(ongoing)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        int[] compactView = new int[3];
        int compactCount = 0;
        int actionCount = 0;
        if (usePrevious) {
            if (usePreviousInCompactView) {
                compactView[compactCount++] = actionCount;
            }
            builder.addAction(previousIcon, "Previous", broadcast(ACTION_PREVIOUS));
            actionCount++;
        }
        if (usePlayPause) {
            compactView[compactCount++] = actionCount;
            builder.addAction(ongoing ? pauseIcon : playIcon, ongoing ? "Pause" : "Play",
                    broadcast(ongoing ? ACTION_PAUSE : ACTION_PLAY));
            actionCount++;
        }
        if (useNext) {
            if (useNextInCompactView) {
                compactView[compactCount++] = actionCount;
            }
            builder.addAction(nextIcon, "Next", broadcast(ACTION_NEXT));
        }
        if (useStop) {
            builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", broadcast(ACTION_STOP));
        }
        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mediaSessionToken)
                .setShowActionsInCompactView(Arrays.copyOf(compactView, compactCount)));
        Notification notification = builder.build();
        NotificationManagerCompat.from(context).notify(notificationId, notification);
        if (!posted) {
            posted = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_PLAY);
            filter.addAction(ACTION_PAUSE);
            filter.addAction(ACTION_PREVIOUS);
            filter.addAction(ACTION_NEXT);
            filter.addAction(ACTION_DISMISS);
            if (Build.VERSION.SDK_INT >= 33) {
                context.getApplicationContext().registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(actionReceiver, filter);
            }
        }
        notificationListener.a(notificationId, notification, ongoing);
    }

    private void cancel(boolean dismissedByUser) {
        if (!posted) {
            return;
        }
        posted = false;
        NotificationManagerCompat.from(context).cancel(notificationId);
        context.getApplicationContext().unregisterReceiver(actionReceiver);
        notificationListener.b(notificationId, dismissedByUser);
    }

    private PendingIntent broadcast(String action) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** PlayerNotificationManager.Builder(context, notificationId, channelId). */
    public static class c_2 {
        private final Context context;
        private final int notificationId;
        private final String channelId;
        private g_2 notificationListener;
        private e_3 descriptionAdapter;
        private int channelImportance;
        private int channelName;
        private int channelDescription;
        private int smallIcon;
        private int nextIcon;
        private int previousIcon;
        private int playIcon;
        private int pauseIcon;

        public c_2(Context context, int notificationId, String channelId) {
            this.context = context;
            this.notificationId = notificationId;
            this.channelId = channelId;
        }

        /** setNotificationListener. */
        public c_2 g(g_2 notificationListener) {
            this.notificationListener = notificationListener;
            return this;
        }

        /** setMediaDescriptionAdapter. */
        public c_2 e(e_3 descriptionAdapter) {
            this.descriptionAdapter = descriptionAdapter;
            return this;
        }

        /** setChannelImportance (a NotificationManager importance). */
        public c_2 c(int importance) {
            channelImportance = importance;
            return this;
        }

        /** setSmallIconResourceId. */
        public c_2 k(int resourceId) {
            smallIcon = resourceId;
            return this;
        }

        /** setChannelDescriptionResourceId. */
        public c_2 b(int resourceId) {
            channelDescription = resourceId;
            return this;
        }

        /** setNextActionIconResourceId. */
        public c_2 f(int resourceId) {
            nextIcon = resourceId;
            return this;
        }

        /** setPreviousActionIconResourceId. */
        public c_2 j(int resourceId) {
            previousIcon = resourceId;
            return this;
        }

        /** setPlayActionIconResourceId. */
        public c_2 i(int resourceId) {
            playIcon = resourceId;
            return this;
        }

        /** setPauseActionIconResourceId. */
        public c_2 h(int resourceId) {
            pauseIcon = resourceId;
            return this;
        }

        /** setChannelNameResourceId. */
        public c_2 d(int resourceId) {
            channelName = resourceId;
            return this;
        }

        /** build: creates the notification channel too. */
        public e_2 a() {
            return new e_2(this);
        }
    }

    /** NotificationListener: a = posted (ongoing while playing), b = cancelled. */
    public interface g_2 {
        void a(int notificationId, Notification notification, boolean ongoing);

        void b(int notificationId, boolean dismissedByUser);
    }

    /**
     * MediaDescriptionAdapter: a = content intent, b = large icon (later ones through the callback),
     * c = sub text, d = title, e = text.
     */
    public interface e_3 {
        PendingIntent a(p2_2 player);

        Bitmap b(p2_2 player, b_2 callback);

        CharSequence c(p2_2 player);

        CharSequence d(p2_2 player);

        CharSequence e(p2_2 player);
    }

    /** BitmapCallback: a hands over a large icon that was loaded later, from any thread. */
    public final class b_2 {
        private b_2() {
        }

        public void a(final Bitmap bitmap) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    largeIcon = bitmap;
                    invalidate();
                }
            });
        }
    }
}
