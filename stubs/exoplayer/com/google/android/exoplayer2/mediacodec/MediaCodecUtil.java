// Stand-in for ExoPlayer's MediaCodecUtil, written for this app.
package com.google.android.exoplayer2.mediacodec;

/** Only its exception type; there is no decoder, so it is never thrown. */
public final class MediaCodecUtil {
    public static class DecoderQueryException extends Exception {
    }
}
