package unnamed;

/**
 * Plain-key access to the same SharedPreferences as PrefsHelper.
 */
public class Preferences {

    public static void putInt(String key, int value) {
        PrefsHelper.prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return PrefsHelper.prefs().getInt(key, defaultValue);
    }

    public static void putString(String key, String value) {
        PrefsHelper.prefs().edit().putString(key, value).apply();
    }

    /** "" when the key is not set. */
    public static String getString(String key) {
        return PrefsHelper.prefs().getString(key, "");
    }
}
