/*
 * Static facade over PrefsHelper keyed by string resource IDs, which also caches two boolean
 * settings in public fields. The fields stay false until loadSettings or reload runs, and only
 * those calls refresh them.
 */
package unnamed;

import org.zalvonor.sotv.MyApp;
import org.zalvonor.sotv.R;

public class SettingsStore {

    public static boolean autoUpdate;
    public static boolean enhancedChecking;

    public static String getResString(int strResID) {

        return MyApp.getAppContext().getString(strResID);

    }

    public static void reload() {

        loadSettings();

    }

    public static void putLong(int keyResId, long value) {

        PrefsHelper.putLong(keyResId, value);

    }

    public static void putString(int keyResId, String value) {

        PrefsHelper.putString(keyResId, value);

    }

    public static boolean getBoolean(int keyId, int defaultId) {

        return PrefsHelper.getBoolean(keyId, defaultId);

    }

    public static long getLong(int keyId, long defaultValue) {

        return PrefsHelper.getLong(keyId, defaultValue);

    }

    /**
     * Unlike the other getters, this one resolves the key resource to its string before calling
     * PrefsHelper.
     */
    public static String getPrefString(int keyId, String defaultValue) {

        return PrefsHelper.getString(getResString(keyId), defaultValue);

    }

    public static void loadSettings() {

        // Both the key and the default are passed as resource IDs.
        autoUpdate = getBoolean(R.string.pref_key_cbp_auto_update, R.string.pref_default_value_cbp_auto_update);
        enhancedChecking = getBoolean(R.string.pref_key_cbp_enhanced_checking_method, R.string.pref_default_value_cbp_enhanced_checking_method);

    }

}
