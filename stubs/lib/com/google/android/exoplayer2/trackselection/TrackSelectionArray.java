// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.trackselection.TrackSelectionArray (only
// a parameter type of Player.EventListener.onTracksChanged here).
package com.google.android.exoplayer2.trackselection;

/**
 * Empty here; ExoPlayer's holds the selections, with length and get.
 */
public final class TrackSelectionArray {
}
