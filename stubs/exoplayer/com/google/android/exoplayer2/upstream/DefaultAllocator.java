// Stand-in for ExoPlayer's DefaultAllocator, written for this app.
package com.google.android.exoplayer2.upstream;

/** Holds its settings; nothing is allocated. */
public final class DefaultAllocator {
    private final boolean trimOnReset;
    private final int individualAllocationSize;

    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }
}
