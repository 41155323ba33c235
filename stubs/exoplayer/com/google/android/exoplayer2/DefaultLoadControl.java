// Stand-in for ExoPlayer's DefaultLoadControl, written for this app.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.upstream.DefaultAllocator;

/** Holds the buffer settings; the player only reads {@link #bufferForPlaybackMs}. */
public final class DefaultLoadControl {
    private final DefaultAllocator allocator;
    private final int minBufferMs;
    private final int maxBufferMs;
    final long bufferForPlaybackMs;
    private final long bufferForPlaybackAfterRebufferMs;
    private final Object priorityTaskManager;

    /**
     * Only stores the values; ExoPlayer's DefaultLoadControl uses them to decide when to load and
     * start playback.
     */
    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, long bufferForPlaybackMs,
            long bufferForPlaybackAfterRebufferMs, Object priorityTaskManager) {
        this.allocator = allocator;
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.bufferForPlaybackMs = bufferForPlaybackMs;
        this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
        this.priorityTaskManager = priorityTaskManager;
    }
}
