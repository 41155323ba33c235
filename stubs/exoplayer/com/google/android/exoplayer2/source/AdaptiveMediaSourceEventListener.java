// Stand-in for ExoPlayer's AdaptiveMediaSourceEventListener, written for this app.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

public interface AdaptiveMediaSourceEventListener {
    void onLoadCompleted(Uri uri, long loadDurationMs, long bytesLoaded);

    void onLoadError(Uri uri, long loadDurationMs, IOException error);
}
