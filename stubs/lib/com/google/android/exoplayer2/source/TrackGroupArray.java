// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.TrackGroupArray (only a parameter
// type of Player.EventListener.onTracksChanged here).
package com.google.android.exoplayer2.source;

/**
 * Empty here; ExoPlayer's holds the track groups and their count in length.
 */
public final class TrackGroupArray {
}
