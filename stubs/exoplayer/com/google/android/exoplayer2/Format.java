// Stand-in for ExoPlayer's Format, written for this app.
package com.google.android.exoplayer2;

public final class Format {
}
