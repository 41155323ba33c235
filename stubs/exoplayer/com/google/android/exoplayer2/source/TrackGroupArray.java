// Stand-in for ExoPlayer's TrackGroupArray, written for this app.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length = 0;

    private TrackGroupArray() {
    }
}
