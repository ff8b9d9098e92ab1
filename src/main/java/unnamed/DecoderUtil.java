package unnamed;

/**
 * The media renderer's decoder lookup: holds the error thrown when the device's decoders cannot be
 * queried.
 */
public final class DecoderUtil {

    private DecoderUtil() {
    }

    public static class DecoderQueryException extends Exception {
    }
}
