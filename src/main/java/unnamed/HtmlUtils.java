/*
 * Parses an HTML string into styled text, choosing the Html.fromHtml overload the running Android
 * version supports.
 */
package unnamed;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

@SuppressWarnings("deprecation")
public class HtmlUtils {

    public static Spanned fromHtml(String htmlString) {

        Spanned result;

        // Android 7.0 added the flags overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            result = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);

        } else {

            result = Html.fromHtml(htmlString);

        }

        return result;

    }

}
