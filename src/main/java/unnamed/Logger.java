package unnamed;

import android.util.Log;

/**
 * App-wide log helper: writes to android.util.Log under one tag.
 */
public class Logger {

    private static final String TAG = "SoTV";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
