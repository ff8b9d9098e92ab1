// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory:
// its data sources read over HttpURLConnection with the given user agent, follow redirects and fail
// on a response code outside 2xx or on a page (text, HTML or XML content type).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;

    /** listener: nothing here reads transfers. */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new Source();
    }

    private final class Source implements HttpDataSource {

        private HttpURLConnection connection;
        private InputStream stream;

        @Override
        public long open(Uri uri) throws IOException {
            URLConnection c = new URL(uri.toString()).openConnection();
            if (!(c instanceof HttpURLConnection)) throw new IOException("Not an HTTP URI: " + uri);
            connection = (HttpURLConnection) c;
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                // A plain IOException here; ExoPlayer throws InvalidResponseCodeException, an
                // HttpDataSourceException that also carries the response code and headers.
                throw new IOException("Response code: " + code + " for " + uri);
            }
            // This player decodes nothing, so a page (text, HTML or XML) stands for what a real
            // player could not play: it fails here as the library's invalid content type does.
            String type = connection.getContentType();
            // The content-type check is this stub's own; ExoPlayer's factory builds its sources
            // with no content-type predicate, so they accept any type.
            if (type != null && (type.startsWith("text/") || type.contains("html") || type.contains("xml"))) {
                throw new IOException("Invalid content type: " + type + " for " + uri);
            }
            stream = connection.getInputStream();
            return connection.getContentLengthLong();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return stream.read(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            try {
                if (stream != null) stream.close();
            } finally {
                stream = null;
                if (connection != null) connection.disconnect();
                connection = null;
            }
        }
    }
}
