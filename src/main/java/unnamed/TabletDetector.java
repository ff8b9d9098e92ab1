/*
 * Decides whether the device is a phone: it must pass all five checks on screen size, layout
 * bucket, telephony, charging state and UI mode. A check whose system service or battery data is
 * missing returns false, so the device then counts as not a phone.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class TabletDetector {
    private static boolean checked = false, isPhone = false;

    // The result is computed once and cached.
    public static boolean isPhone(Context context) {
        if (!checked) {
            // The && chain stops at the first failing check, so later services are not queried;
            // the first call's context fixes the cached answer.
            isPhone = isSmallScreen(context) && isSmallLayout(context) &&
                    hasTelephony(context) && isNotFullOnAc(context) &&
                    isNotTelevisionMode(context);
            checked = true;
        }

        return isPhone;
    }

    private static boolean isSmallScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null)
            return false;
        Display display = wm.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Pixels divided by dots per inch give inches per side; e.g. 1080x1920 at 420 dpi is about
        // 2.57 by 4.57, a 5.2-inch diagonal.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);

        // Diagonal size in inches
        return Math.sqrt(x + y) < 6.5;
    }

    private static boolean isSmallLayout(Context context) {
        int layout = context.getResources().getConfiguration().screenLayout;
        // Only the XLARGE size bucket exceeds LARGE, so only it fails.
        if ((layout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return false;
        }

        return true;
    }

    private static boolean isNotTelevisionMode(Context context) {
        UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (manager == null)
            return false;

        return manager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private static boolean hasTelephony(Context context) {
        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMan == null)
            return false;
        return telMan.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // False when the battery is full while plugged into AC power.
    private static boolean isNotFullOnAc(Context context) {
        // A null receiver registers nothing and just returns the last sticky battery broadcast.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null)
            return false;

        // Missing extras read as -1, which matches neither FULL nor AC, so the check passes.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean fullOnAc = status == BatteryManager.BATTERY_STATUS_FULL;
        int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        fullOnAc = fullOnAc && (plug == BatteryManager.BATTERY_PLUGGED_AC);

        return !fullOnAc;
    }
}
