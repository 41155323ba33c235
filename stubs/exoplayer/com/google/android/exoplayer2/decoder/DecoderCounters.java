// Stand-in for ExoPlayer's DecoderCounters, written for this app.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
