// Stand-in for ExoPlayer's DefaultHttpDataSource, written for this app.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A plain GET through HttpURLConnection that reports its transfer to a listener. */
public final class DefaultHttpDataSource implements HttpDataSource {
    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;
    private final TransferListener listener;
    private HttpURLConnection connection;
    private InputStream input;
    private boolean started;

    public DefaultHttpDataSource(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public long open(Uri uri) throws IOException {
        connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", userAgent);
        int code = connection.getResponseCode();
        // Only codes of 400 and up throw here. ExoPlayer throws InvalidResponseCodeException for
        // any code outside 200 to 299. Connection failures here also escape as plain IOException,
        // not as HttpDataSourceException.
        if (code >= 400) {
            throw new InvalidResponseCodeException(code);
        }
        input = connection.getInputStream();
        started = true;
        if (listener != null) {
            listener.onTransferStart(this);
        }
        return connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = input.read(buffer, offset, length);
        if (read > 0 && listener != null) {
            listener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public void close() throws IOException {
        try {
            if (input != null) {
                input.close();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            input = null;
            connection = null;
            if (started) {
                started = false;
                if (listener != null) {
                    listener.onTransferEnd(this);
                }
            }
        }
    }
}
