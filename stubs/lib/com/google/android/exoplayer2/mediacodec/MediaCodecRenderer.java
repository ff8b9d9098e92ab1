// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.mediacodec.MediaCodecRenderer: only its
// decoder-initialisation error, whose fields the players read when a renderer error is reported.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {

    private MediaCodecRenderer() {
    }

    /**
     * Its fields stay null and false here, because nothing sets them; ExoPlayer's are final and
     * set when the exception is built.
     */
    public static class DecoderInitializationException extends Exception {

        /** The decoder that failed to start, or null when none was found. */
        public String decoderName;
        public boolean secureDecoderRequired;
        public String mimeType;
    }
}
