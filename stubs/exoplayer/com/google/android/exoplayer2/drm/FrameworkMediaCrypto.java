// Stand-in for ExoPlayer's FrameworkMediaCrypto, written for this app.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
