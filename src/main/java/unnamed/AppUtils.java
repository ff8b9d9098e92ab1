/*
 * Reads endpoints.properties once into a shared Properties and answers lookups from it; decode and
 * its four same-behaving names return the configured value or the input. The other helpers stand
 * alone: fixUrl and normalize tidy strings, isNetworkAvailable passes to NetworkUtils, and
 * isNewerVersion compares numeric versions.
 */
package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.zalvonor.sotv.MyApp;

/**
 * App helpers: endpoint settings (assets/endpoints.properties: a hidden string maps to this
 * machine's value), URL tidying, guide key comparison, network state and version comparison.
 */
public class AppUtils {
    /**
     * Null until the first load with a context; after that it is always the same object, even if
     * it came out empty.
     */
    private static Properties settings;

    /**
     * The settings, loaded once from the app's assets; empty when they cannot be read (and not
     * kept while the app has no context yet).
     */
    static synchronized Properties settings() {
        // Returns a new empty Properties without caching it, so a later call with a context still
        // loads the file.
        if (MyApp.getAppContext() == null) return new Properties();
        if (settings == null) {
            Properties p = new Properties();
            try (InputStream in = MyApp.getAppContext().getAssets().open("endpoints.properties")) {
                p.load(new InputStreamReader(in, "UTF-8"));
            } catch (Exception e) {
                // A read failure is logged and the Properties, empty or partly filled, is still
                // cached, so the file is not tried again.
                Logger.error("AppUtils: endpoints.properties: " + e);
            }
            settings = p;
        }
        return settings;
    }

    /**
     * The value configured for exactly this string, or the string itself when none is.
     */
    public static String decode(String s) {
        if (s == null) return "";
        return settings().getProperty(s, s);
    }

    public static String decodeText(String s) {
        return decode(s);
    }

    public static String resolveKey(String s) {
        return decode(s);
    }

    public static String toUrlPart(String s) {
        return decode(s);
    }

    public static String cleanUrl(String s) {
        return decode(s);
    }

    /**
     * Tidies a URL part from the server: trimmed, backslashes as slashes, spaces escaped, and a
     * relative part given one leading slash ("media\a b.mp4" gives "/media/a%20b.mp4").
     */
    public static String fixUrl(String s) {
        if (s == null) return "";
        String u = s.trim().replace('\\', '/').replace(" ", "%20");
        if (u.isEmpty() || u.startsWith("http://") || u.startsWith("https://")) return u;
        while (u.startsWith("/")) u = u.substring(1);
        return "/" + u;
    }

    /**
     * Guide keys compare trimmed and lower-cased; null counts as "".
     */
    public static String normalize(String s) {
        // Lower-casing uses the default locale.
        return s == null ? "" : s.trim().toLowerCase();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isConnected(context);
    }

    /**
     * True when remote is newer than local, comparing the dot-separated numbers in turn
     * ("1.2.2026080100" against "1.2.2026121500" gives true). Unreadable versions give false.
     */
    public static boolean isNewerVersion(String local, String remote) {
        try {
            String[] l = local.trim().split("\\.");
            String[] r = remote.trim().split("\\.");
            // Missing parts count as 0, so "1.2" against "1.2.0" is equal and gives false; parts
            // compare as numbers, so "1.10" is newer than "1.9".
            for (int i = 0; i < Math.max(l.length, r.length); i++) {
                long a = i < l.length ? Long.parseLong(l[i]) : 0;
                long b = i < r.length ? Long.parseLong(r[i]) : 0;
                if (a != b) return b > a;
            }
        } catch (Exception e) {
            // A null input or a non-numeric part such as "1.2b" throws, and the result is false.
            return false;
        }
        return false;
    }
}
