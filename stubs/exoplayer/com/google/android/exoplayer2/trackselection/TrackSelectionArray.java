// Stand-in for ExoPlayer's TrackSelectionArray, written for this app.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
