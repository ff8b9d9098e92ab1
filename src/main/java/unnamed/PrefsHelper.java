package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.zalvonor.sotv.MyApp;

/**
 * The app's one SharedPreferences file. Keys given as int are string resource ids.
 */
public class PrefsHelper {

    static SharedPreferences prefs() {
        Context context = MyApp.getAppContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static String key(int keyResId) {
        return MyApp.getAppContext().getString(keyResId);
    }

    public static void putLong(int keyResId, long value) {
        prefs().edit().putLong(key(keyResId), value).apply();
    }

    public static void putString(int keyResId, String value) {
        prefs().edit().putString(key(keyResId), value).apply();
    }

    /** defaultResId names a string resource holding "true" or "false". */
    public static boolean getBoolean(int keyResId, int defaultResId) {
        return prefs().getBoolean(key(keyResId), Boolean.parseBoolean(key(defaultResId)));
    }

    public static long getLong(int keyResId, long defaultValue) {
        return prefs().getLong(key(keyResId), defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }
}
