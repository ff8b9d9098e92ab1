package unnamed;

import android.net.Uri;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Builds the player's media source for a play URI from a data source factory.
 */
public final class MediaSourceFactory {

    private MediaSourceFactory() {
    }

    public static class MediaSourceBuilder {

        private final DataSource.Factory dataSourceFactory;

        public MediaSourceBuilder(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource build(Uri uri) {
            return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
    }
}
