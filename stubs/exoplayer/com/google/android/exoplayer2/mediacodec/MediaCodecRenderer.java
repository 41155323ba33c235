// Stand-in for ExoPlayer's MediaCodecRenderer, written for this app.
package com.google.android.exoplayer2.mediacodec;

/** Only its exception type; there is no decoder, so it is never thrown. */
public abstract class MediaCodecRenderer {
    public static class DecoderInitializationException extends Exception {
        public final String decoderName;
        public final String mimeType;
        public final boolean secureDecoderRequired;

        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired, String decoderName,
                Throwable cause) {
            super("Decoder init failed: " + decoderName + ", " + mimeType, cause);
            this.decoderName = decoderName;
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
        }
    }
}
