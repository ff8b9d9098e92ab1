package unnamed;

/**
 * The media renderer's holder of its decoder-initialisation error (the players read its fields
 * when a renderer error is reported).
 */
public final class DecoderRenderer {

    private DecoderRenderer() {
    }

    public static class DecoderInitException extends Exception {

        /** The decoder that failed to start, or null when none was found. */
        public String decoderName;
        public boolean secureDecoderRequired;
        public String mimeType;
    }
}
