// Stand-in for ExoPlayer's DrmSessionManager, written for this app.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
