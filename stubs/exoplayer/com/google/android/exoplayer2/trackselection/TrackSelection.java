// Stand-in for ExoPlayer's TrackSelection, written for this app.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
