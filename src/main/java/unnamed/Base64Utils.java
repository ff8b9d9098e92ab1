/*
 * Decodes Base64 with Android's DEFAULT flag and keeps the decoder's IllegalArgumentException from
 * reaching callers.
 */
package unnamed;

import android.util.Base64;

/**
 * Base64 decoding.
 */
public class Base64Utils {

    /** The bytes of a Base64 text; an empty array for null or malformed input. */
    public static byte[] decodeBytes(String src) {
        if (src == null) {
            return new byte[0];
        }
        try {
            return Base64.decode(src, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}
