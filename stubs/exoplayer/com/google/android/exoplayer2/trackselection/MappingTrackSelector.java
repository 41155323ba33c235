// Stand-in for ExoPlayer's MappingTrackSelector, written for this app.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector {
    /** Always null: no renderers map tracks here. */
    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return null;
    }

    public static final class MappedTrackInfo {
        public final int length = 0;

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return TrackGroupArray.EMPTY;
        }
    }
}
