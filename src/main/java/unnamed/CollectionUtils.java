package unnamed;

import java.util.Collection;

/**
 * Null-safe collection checks.
 */
public class CollectionUtils {

    /** True for null or an empty collection. */
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
