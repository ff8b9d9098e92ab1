// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.TransferListener: told of a data
// source's transfers.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {

    void onTransferStart(DataSource source);

    void onBytesTransferred(DataSource source, int bytesTransferred);

    void onTransferEnd(DataSource source);
}
