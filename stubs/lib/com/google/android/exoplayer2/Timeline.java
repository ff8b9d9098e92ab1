// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.Timeline (only handed to
// Player.EventListener.onTimelineChanged when a source is prepared).
package com.google.android.exoplayer2;

/**
 * Empty and concrete here; ExoPlayer's Timeline is abstract and describes windows and periods.
 */
public class Timeline {
}
