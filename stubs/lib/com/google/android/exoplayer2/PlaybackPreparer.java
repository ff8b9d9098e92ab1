// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.PlaybackPreparer.
package com.google.android.exoplayer2;

public interface PlaybackPreparer {

    /** Asked to prepare playback again (e.g. a retry from the controls). */
    void preparePlayback();
}
