// Stand-in for the companion class of ExoPlayer's Player.Listener (minified l3.r2_2):
// the listener's default bodies, which PlayerService's overrides call first. Like the real
// defaults, they do nothing.
package l3;

import java.util.List;

public final class r2_2 {

    private r2_2() {
    }

    public static void v(p2_2.d_2 listener, p2_2.e_2 oldPosition, p2_2.e_2 newPosition, int reason) {
    }

    public static void p(p2_2.d_2 listener, int playbackState) {
    }

    public static void r(p2_2.d_2 listener, l2_2 error) {
    }

    public static void i(p2_2.d_2 listener, boolean isPlaying) {
    }

    public static void c(p2_2.d_2 listener, List cues) {
    }

    public static void n(p2_2.d_2 listener, boolean playWhenReady, int reason) {
    }

    public static void u(p2_2.d_2 listener, int reason) {
    }

    public static void j(p2_2.d_2 listener, boolean isLoading) {
    }

    public static void z(p2_2.d_2 listener, boolean shuffleModeEnabled) {
    }

    public static void h(p2_2.d_2 listener, boolean isLoading) {
    }

    public static void A(p2_2.d_2 listener, boolean skipSilenceEnabled) {
    }

    public static void B(p2_2.d_2 listener, int width, int height) {
    }

    public static void E(p2_2.d_2 listener, i5.z_2 videoSize) {
    }

    public static void f(p2_2.d_2 listener, int volume, boolean muted) {
    }

    public static void b(p2_2.d_2 listener, p2_2.b_2 availableCommands) {
    }

    public static void g(p2_2.d_2 listener, p2_2 player, p2_2.c_2 events) {
    }

    public static void y(p2_2.d_2 listener) {
    }

    public static void q(p2_2.d_2 listener, int playbackSuppressionReason) {
    }

    public static void D(p2_2.d_2 listener, q3_2 tracks) {
    }

    public static void w(p2_2.d_2 listener) {
    }

    public static void k(p2_2.d_2 listener, u1_2 mediaItem, int reason) {
    }

    public static void t(p2_2.d_2 listener, boolean playWhenReady, int playbackState) {
    }

    public static void s(p2_2.d_2 listener, l2_2 error) {
    }

    public static void l(p2_2.d_2 listener, z1_2 mediaMetadata) {
    }

    public static void C(p2_2.d_2 listener, l3_2 timeline, int reason) {
    }

    public static void x(p2_2.d_2 listener, int repeatMode) {
    }

    public static void a(p2_2.d_2 listener, n3.e_2 audioAttributes) {
    }

    public static void m(p2_2.d_2 listener, e4.a_2 metadata) {
    }

    public static void d(p2_2.d_2 listener, u4.e_2 cueGroup) {
    }

    public static void e(p2_2.d_2 listener, o_2 deviceInfo) {
    }

    public static void o(p2_2.d_2 listener, o2_2 playbackParameters) {
    }
}
