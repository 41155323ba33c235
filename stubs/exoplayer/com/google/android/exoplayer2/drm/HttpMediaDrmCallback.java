// Stand-in for ExoPlayer's HttpMediaDrmCallback, written for this app.
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;

/** Holds the license request settings; no license is ever requested. */
public final class HttpMediaDrmCallback {
    private final String defaultUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties;

    public HttpMediaDrmCallback(String defaultUrl, HttpDataSource.Factory dataSourceFactory,
            Map<String, String> keyRequestProperties) {
        this.defaultUrl = defaultUrl;
        this.dataSourceFactory = dataSourceFactory;
        this.keyRequestProperties = keyRequestProperties;
    }
}
