// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.MediaSource.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /**
     * Stand-in's own step (the library's prepareSource takes the player and a listener): opens the
     * media, reads its start and closes it; throws what the data source threw.
     */
    void prepareSource() throws IOException;
}
