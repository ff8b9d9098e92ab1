package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Image loading and image-cache trimming; hands on to Glide.
 */
public class MemoryTrimManager {

    private static MemoryTrimManager instance;

    private final Context context;

    private MemoryTrimManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MemoryTrimManager getInstance(Context context) {
        if (instance == null) {
            instance = new MemoryTrimManager(context);
        }
        return instance;
    }

    /** Glide's request manager for context: with(ctx).load(url).apply(options).into(view). */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    /** Empties the image memory cache (main thread). */
    public void clearCaches() {
        Glide.get(context).clearMemory();
    }

    /** Trims the image memory cache for a ComponentCallbacks2 trim level. */
    public void trimTo(int level) {
        Glide.get(context).trimMemory(level);
    }
}
