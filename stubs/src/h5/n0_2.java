// Stand-in for ExoPlayer's Util (minified h5.n0_2): g0 = getUserAgent.
package h5;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class n0_2 {

    private n0_2() {
    }

    /** A user agent "name/version (Linux;Android release)" for the app's requests. */
    public static String g0(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
