// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.TransferListener (only the type
// of the listener the players hand to the data source factories; nothing here reads transfers).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
