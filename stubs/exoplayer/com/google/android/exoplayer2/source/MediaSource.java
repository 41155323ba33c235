// Stand-in for ExoPlayer's MediaSource, written for this app.
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** What the player needs from a source: a background load that reports to a {@link Listener}. */
public interface MediaSource {
    /** Starts loading off the calling thread, replacing any earlier load. */
    void prepareSource(Listener listener);

    /** Stops loading; nothing more is reported. */
    void releaseSource();

    /** Called on the loading thread. */
    interface Listener {
        void onPlaylistLoaded(long[] segmentDurationsMs, boolean[] gaps, boolean endList);

        void onSegmentLoaded(int index);

        void onSourceError(IOException error);
    }
}
