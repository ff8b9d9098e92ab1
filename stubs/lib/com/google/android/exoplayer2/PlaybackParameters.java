// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.PlaybackParameters (only passed to
// Player.EventListener.onPlaybackParametersChanged; the stand-in player never changes them).
package com.google.android.exoplayer2;

/**
 * Empty here; ExoPlayer's PlaybackParameters holds a speed and a pitch.
 */
public final class PlaybackParameters {
}
