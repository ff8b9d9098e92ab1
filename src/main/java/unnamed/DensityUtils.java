package unnamed;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts dp to pixels with the context's display metrics.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
