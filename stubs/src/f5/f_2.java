// Stand-in for the companion class of ExoPlayer's PlayerNotificationManager.MediaDescriptionAdapter
// (minified f5.f_2): a = the default getCurrentSubText, which gives none.
package f5;

import l3.p2_2;

public final class f_2 {

    private f_2() {
    }

    public static CharSequence a(e_2.e_3 adapter, p2_2 player) {
        return null;
    }
}
