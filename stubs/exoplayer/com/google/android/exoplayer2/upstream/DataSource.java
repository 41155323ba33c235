// Stand-in for ExoPlayer's DataSource, written for this app.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    /** Opens {@code uri}; returns the content length, or -1 if unknown. */
    long open(Uri uri) throws IOException;

    /** Returns the number of bytes read, or -1 at the end of the data. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
