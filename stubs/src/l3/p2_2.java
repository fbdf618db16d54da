// Stand-in for ExoPlayer's Player interface (minified l3.p2_2) with its
// Listener (d_2), PositionInfo (e_2), Commands (b_2) and Events (c_2). The members PlayerService
// calls keep their minified names; the others are what the stand-ins and the app's screens read.
package l3;

import java.util.List;

public interface p2_2 {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;
    /** A duration that is not known yet. */
    long TIME_UNSET = Long.MIN_VALUE + 1;

    /** isPlaying: ready and asked to play. */
    boolean h();

    /** setPlayWhenReady. */
    void y(boolean playWhenReady);

    /** getMediaItemCount. */
    int t();

    /** seekToDefaultPosition: the start of the item at mediaItemIndex. */
    void z(int mediaItemIndex);

    /** addListener. */
    void b(d_2 listener);

    boolean getPlayWhenReady();

    int getPlaybackState();

    int getCurrentMediaItemIndex();

    long getCurrentPosition();

    /** The current item's duration in ms, or TIME_UNSET before it has been read. */
    long getDuration();

    /**
     * Player.Listener: every callback PlayerService overrides. The player stand-in reports K
     * (playback state), m0 (is playing), i0 (error) and J (position discontinuity, reason 0 = the
     * item ended and the next one follows, 1 = a seek).
     */
    interface d_2 {

        default void J(e_2 oldPosition, e_2 newPosition, int reason) {
        }

        default void K(int playbackState) {
        }

        default void i0(l2_2 error) {
        }

        default void m0(boolean isPlaying) {
        }

        default void q(List cues) {
        }

        default void d0(boolean playWhenReady, int reason) {
        }

        default void B(int reason) {
        }

        default void A(boolean isLoading) {
        }

        default void O(boolean shuffleModeEnabled) {
        }

        default void F(boolean isLoading) {
        }

        default void a(boolean skipSilenceEnabled) {
        }

        default void g0(int width, int height) {
        }

        default void v(i5.z_2 videoSize) {
        }

        default void S(int volume, boolean muted) {
        }

        default void X(b_2 availableCommands) {
        }

        default void C(p2_2 player, c_2 events) {
        }

        default void G() {
        }

        default void y(int playbackSuppressionReason) {
        }

        default void T(q3_2 tracks) {
        }

        default void Y() {
        }

        default void e0(u1_2 mediaItem, int reason) {
        }

        default void U(boolean playWhenReady, int playbackState) {
        }

        default void h0(l2_2 error) {
        }

        default void c0(z1_2 mediaMetadata) {
        }

        default void H(l3_2 timeline, int reason) {
        }

        default void G0(int repeatMode) {
        }

        default void E(n3.e_2 audioAttributes) {
        }

        default void p(e4.a_2 metadata) {
        }

        default void m(u4.e_2 cueGroup) {
        }

        default void D(o_2 deviceInfo) {
        }

        default void f(o2_2 playbackParameters) {
        }
    }

    /** PositionInfo (a listener parameter type only: no listener here reads the positions). */
    final class e_2 {
    }

    /** Commands (a listener parameter type only). */
    final class b_2 {
    }

    /** Events (a listener parameter type only). */
    final class c_2 {
    }
}
