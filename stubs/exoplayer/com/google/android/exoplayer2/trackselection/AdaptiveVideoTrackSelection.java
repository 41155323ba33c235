// Stand-in for ExoPlayer's AdaptiveVideoTrackSelection, written for this app.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveVideoTrackSelection {
    /** Holds the meter; no tracks are ever selected. */
    public static final class Factory implements TrackSelection.Factory {
        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
