// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.mediacodec.MediaCodecUtil: only the
// error thrown when the device's decoders cannot be queried.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {
    }
}
