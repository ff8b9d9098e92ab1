// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.BehindLiveWindowException: a
// live stream's playback fell behind what the source still offers.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
