// Stand-in for ExoPlayer's Timeline, written for this app.
package com.google.android.exoplayer2;

public final class Timeline {
}
