// Stand-in for ExoPlayer's ExoPlayerFactory, written for this app.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    /** Creates a player whose callbacks run on the calling thread's Looper. */
    public static SimpleExoPlayer newSimpleInstance(Context context, MappingTrackSelector trackSelector,
            DefaultLoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
            int extensionRendererMode) {
        return new SimpleExoPlayer(trackSelector, loadControl, drmSessionManager, extensionRendererMode);
    }
}
