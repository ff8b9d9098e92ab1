// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultBandwidthMeter: listens
// to transfers. No track selection reads an estimate here, so it keeps nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements TransferListener {

    @Override
    public void onTransferStart(DataSource source) {
    }

    @Override
    public void onBytesTransferred(DataSource source, int bytesTransferred) {
    }

    @Override
    public void onTransferEnd(DataSource source) {
    }
}
