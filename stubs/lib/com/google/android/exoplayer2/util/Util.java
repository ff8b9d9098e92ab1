// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.util.Util: the SDK level and the user
// agent the players send.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** "appName/versionName (Linux;Android release)". */
    public static String getUserAgent(Context context, String appName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // ExoPlayer's version appends its library version after the closing parenthesis, but this
        // agent ends at the Android release.
        return appName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
