// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.source.ExtractorMediaSource: a media
// URI read through a DataSource. Preparing opens the URI, reads its first bytes and closes it.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

    private static final int PROBE_BYTES = 4096;

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    private ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void prepareSource() throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(uri);
            // Any bytes, even none, count as success here, while ExoPlayer sniffs them with its
            // extractors and fails with UnrecognizedInputFormatException when none recognises the
            // format.
            dataSource.read(new byte[PROBE_BYTES], 0, PROBE_BYTES);
        } finally {
            dataSource.close();
        }
    }

    public static final class Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory);
        }

        /** eventHandler and eventListener: nothing here reports load events; callers pass null. */
        public ExtractorMediaSource createMediaSource(Uri uri, Handler eventHandler, Object eventListener) {
            return createMediaSource(uri);
        }
    }
}
