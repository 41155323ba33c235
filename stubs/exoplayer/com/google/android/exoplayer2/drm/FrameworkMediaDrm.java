// Stand-in for ExoPlayer's FrameworkMediaDrm, written for this app.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;

import java.util.UUID;

public final class FrameworkMediaDrm {
    private FrameworkMediaDrm() {
    }

    /** Succeeds only if the platform reports the scheme as supported. */
    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        boolean supported;
        try {
            supported = MediaDrm.isCryptoSchemeSupported(uuid);
        } catch (RuntimeException | LinkageError e) {
            supported = false;
        }
        if (!supported) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        return new FrameworkMediaDrm();
    }
}
