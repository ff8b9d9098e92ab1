// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.HttpDataSource.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    /**
     * ExoPlayer's factory also manages default request properties, while this one only creates
     * data sources.
     */
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }
}
