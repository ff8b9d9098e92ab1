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
        public final String decoderName;
        public final boolean secureDecoderRequired;
        public final String mimeType;

        public DecoderInitException(String message, Throwable cause, String mimeType,
                                    boolean secureDecoderRequired, String decoderName) {
            super(message, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
