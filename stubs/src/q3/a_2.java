// Stand-in for ExoPlayer's MediaSessionConnector (minified q3.a_2):
// I = setPlayer. It keeps the media session's playback state in step with the player.
package q3;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import l3.p2_2;

public class a_2 {

    private final MediaSessionCompat mediaSession;
    private p2_2 player;

    public a_2(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public void I(p2_2 player) {
        this.player = player;
        player.b(new p2_2.d_2() {
            @Override
            public void K(int playbackState) {
                updatePlaybackState();
            }

            @Override
            public void m0(boolean isPlaying) {
                updatePlaybackState();
            }

            @Override
            public void J(p2_2.e_2 oldPosition, p2_2.e_2 newPosition, int reason) {
                updatePlaybackState();
            }
        });
        updatePlaybackState();
    }

    private void updatePlaybackState() {
        int state;
        switch (player.getPlaybackState()) {
            case p2_2.STATE_BUFFERING:
                state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED;
                break;
            case p2_2.STATE_READY:
                state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                break;
            case p2_2.STATE_ENDED:
                state = PlaybackStateCompat.STATE_STOPPED;
                break;
            default:
                state = PlaybackStateCompat.STATE_NONE;
                break;
        }
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, player.getCurrentPosition(), player.h() ? 1f : 0f)
                .build());
    }
}
