// Stand-in for ExoPlayer's BandwidthMeter, written for this app.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
    long NO_ESTIMATE = -1;

    /** Bits per second, or {@link #NO_ESTIMATE}. */
    long getBitrateEstimate();

    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }
}
