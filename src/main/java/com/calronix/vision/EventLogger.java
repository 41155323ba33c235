/*
 * Receives ExoPlayer's player, adaptive media source and DRM session callbacks and logs most of
 * them under one tag. Two callbacks also feed the CheckListener given at construction: each
 * completed load reports its duration, and a load that fails with HTTP 401 or 403 reports an auth
 * error.
 */
package com.calronix.vision;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

/**
 * Logs the player's, the HLS source's and the DRM session's events. A load refused with HTTP 401
 * or 403 is reported to the CheckListener as an auth error, a completed one with its duration.
 */
public class EventLogger implements ExoPlayer.EventListener, AdaptiveMediaSourceEventListener,
        DefaultDrmSessionManager.EventListener {

    private static final String TAG = "EventLogger";

    private final MappingTrackSelector trackSelector;
    private final CheckListener checkListener;

    public EventLogger(MappingTrackSelector trackSelector, CheckListener checkListener) {
        this.trackSelector = trackSelector;
        this.checkListener = checkListener;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        Log.d(TAG, "state [" + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.e(TAG, "playerFailed", e);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadCompleted(Uri uri, long loadDurationMs, long bytesLoaded) {
        Log.d(TAG, "loadCompleted [" + uri + ", " + loadDurationMs + " ms, " + bytesLoaded + " bytes]");
        // Runs once per completed load, so the listener gets one duration for each fetch the
        // source makes.
        checkListener.loadedTime(loadDurationMs);
    }

    @Override
    public void onLoadError(Uri uri, long loadDurationMs, IOException error) {
        Log.e(TAG, "loadError [" + uri + "]", error);
        // Only HTTP status failures carry a response code. Timeouts, other I/O errors and other
        // codes such as 404 or 500 are logged without notifying the listener.
        if (error instanceof HttpDataSource.InvalidResponseCodeException) {
            int code = ((HttpDataSource.InvalidResponseCodeException) error).responseCode;
            if (code == 401 || code == 403) {
                checkListener.gotAuthError();
            }
        }
    }

    @Override
    public void onDrmKeysLoaded() {
        Log.d(TAG, "drmKeysLoaded");
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        Log.e(TAG, "drmSessionManagerError", e);
    }
}
