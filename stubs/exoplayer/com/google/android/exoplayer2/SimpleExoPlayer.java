// Stand-in for ExoPlayer's SimpleExoPlayer, written for this app.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A player without renderers: it loads the source and runs a media clock over what is buffered.
 * The clock (on SystemClock.elapsedRealtime) advances only while READY and playWhenReady, and
 * never past the buffered end or the start of the next GAP segment. All callbacks are posted to
 * the creating thread's Looper and dropped once the player is released.
 */
public final class SimpleExoPlayer implements ExoPlayer {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final Handler handler = new Handler(Looper.myLooper());
    private final List<ExoPlayer.EventListener> listeners = new ArrayList<>();
    private final Runnable endCheck = this::checkEnded;
    private final MappingTrackSelector trackSelector;
    private final DefaultLoadControl loadControl;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final int extensionRendererMode;
    private VideoRendererEventListener videoListener;
    private MediaSource source;
    private SourceEvents sourceEvents;
    private boolean released;
    private boolean playWhenReady;
    private boolean renderedFirstFrame;
    private int state = STATE_IDLE;
    private float volume = 1f;
    /** Segment boundaries: boundsMs[i] is where segment i starts, the last entry is the total. */
    private long[] boundsMs;
    private boolean[] gaps;
    private boolean endList;
    private int segmentsLoaded;
    private long bufferedMs;
    /** The position at clock time clockBaseMs. */
    private long positionMs;
    private long clockBaseMs;

    /**
     * Keeps the track selector, DRM session manager and extension mode without using them;
     * ExoPlayer's SimpleExoPlayer builds its renderers from them.
     */
    SimpleExoPlayer(MappingTrackSelector trackSelector, DefaultLoadControl loadControl,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, int extensionRendererMode) {
        this.trackSelector = trackSelector;
        this.loadControl = loadControl;
        this.drmSessionManager = drmSessionManager;
        this.extensionRendererMode = extensionRendererMode;
    }

    public void addListener(ExoPlayer.EventListener listener) {
        listeners.add(listener);
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoListener = listener;
    }

    public int getPlaybackState() {
        return state;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        sync();
        this.playWhenReady = playWhenReady;
        scheduleEndCheck();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /**
     * Only stores the value; ExoPlayer passes the volume to its audio renderers.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public boolean isCurrentWindowSeekable() {
        return isVod();
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public long getCurrentPosition() {
        if (state != STATE_READY || !playWhenReady) {
            return positionMs;
        }
        long position = positionMs + SystemClock.elapsedRealtime() - clockBaseMs;
        return Math.max(positionMs, Math.min(position, limitMs()));
    }

    public long getBufferedPosition() {
        return bufferedMs;
    }

    public long getDuration() {
        return isVod() ? boundsMs[gaps.length] : C.TIME_UNSET;
    }

    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    /**
     * Ignores windowIndex and treats C.TIME_UNSET as no seek. ExoPlayer throws
     * IllegalSeekPositionException for a window index outside the timeline, and on C.TIME_UNSET
     * seeks to the window's default position.
     */
    public void seekTo(int windowIndex, long positionMs) {
        if (released || positionMs == C.TIME_UNSET) {
            return;
        }
        this.positionMs = Math.max(0, isVod() ? Math.min(positionMs, getDuration()) : positionMs);
        clockBaseMs = SystemClock.elapsedRealtime();
        deliver(ExoPlayer.EventListener::onPositionDiscontinuity);
        if (state == STATE_ENDED && this.positionMs < getDuration()) {
            setState(STATE_READY);
        }
        maybeReady();
        scheduleEndCheck();
    }

    /**
     * resetState is ignored, and onTimelineChanged, onTracksChanged and onLoadingChanged are never
     * reported. ExoPlayer reports these as the source loads and clears the timeline when
     * resetState is true.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        if (source != null) {
            source.releaseSource();
        }
        setState(STATE_BUFFERING);
        if (resetPosition) {
            positionMs = 0;
        }
        boundsMs = null;
        gaps = null;
        segmentsLoaded = 0;
        bufferedMs = 0;
        source = mediaSource;
        sourceEvents = new SourceEvents();
        mediaSource.prepareSource(sourceEvents);
    }

    public void release() {
        if (released) {
            return;
        }
        sync();
        released = true;
        state = STATE_IDLE;
        handler.removeCallbacksAndMessages(null);
        if (source != null) {
            source.releaseSource();
        }
    }

    private boolean isVod() {
        return boundsMs != null && endList;
    }

    /** The lowest of the buffered end and the start of the first GAP segment at or after positionMs. */
    private long limitMs() {
        for (int i = 0; i < gaps.length; i++) {
            if (gaps[i] && boundsMs[i] >= positionMs) {
                return Math.min(bufferedMs, boundsMs[i]);
            }
        }
        return bufferedMs;
    }

    /** Rebases the clock on the current position, before anything that changes how it runs. */
    private void sync() {
        positionMs = getCurrentPosition();
        clockBaseMs = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        if (newState == state) {
            return;
        }
        sync();
        state = newState;
        boolean pwr = playWhenReady;
        deliver(listener -> listener.onPlayerStateChanged(pwr, newState));
        scheduleEndCheck();
    }

    private void maybeReady() {
        if (state != STATE_BUFFERING || boundsMs == null) {
            return;
        }
        boolean allLoaded = segmentsLoaded == gaps.length;
        if (bufferedMs - positionMs >= loadControl.bufferForPlaybackMs
                || allLoaded && (bufferedMs > positionMs || isVod())) {
            setState(STATE_READY);
            if (!renderedFirstFrame) {
                renderedFirstFrame = true;
                post(() -> {
                    if (videoListener != null) {
                        videoListener.onRenderedFirstFrame(null);
                    }
                });
            }
        }
    }

    /** A VOD that is READY goes to ENDED when its position reaches the duration. */
    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (state == STATE_READY && isVod()) {
            long remainingMs = getDuration() - getCurrentPosition();
            if (playWhenReady || remainingMs <= 0) {
                handler.postDelayed(endCheck, Math.max(0, remainingMs));
            }
        }
    }

    private void checkEnded() {
        if (getCurrentPosition() >= getDuration()) {
            setState(STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }

    private void onPlaylistLoaded(long[] durationsMs, boolean[] gapFlags, boolean isEndList) {
        boundsMs = new long[durationsMs.length + 1];
        for (int i = 0; i < durationsMs.length; i++) {
            boundsMs[i + 1] = boundsMs[i] + durationsMs[i];
        }
        gaps = gapFlags;
        endList = isEndList;
        if (isVod()) {
            positionMs = Math.min(positionMs, getDuration());
        }
        maybeReady();
    }

    private void onSegmentLoaded(int index) {
        sync();
        segmentsLoaded = index + 1;
        bufferedMs = boundsMs[index + 1];
        maybeReady();
        scheduleEndCheck();
    }

    private void onSourceError(IOException error) {
        source.releaseSource();
        sourceEvents = null;
        ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
        deliver(listener -> listener.onPlayerError(exception));
        setState(STATE_IDLE);
    }

    /** Posts one event to every listener, unless the player is released first. */
    private void deliver(Consumer<ExoPlayer.EventListener> event) {
        post(() -> {
            for (ExoPlayer.EventListener listener : new ArrayList<>(listeners)) {
                event.accept(listener);
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(() -> {
            if (!released) {
                runnable.run();
            }
        });
    }

    /** Moves the source's reports (made on its loading thread) to the player's thread. */
    private final class SourceEvents implements MediaSource.Listener {
        @Override
        public void onPlaylistLoaded(long[] segmentDurationsMs, boolean[] gapFlags, boolean isEndList) {
            postIfCurrent(() -> SimpleExoPlayer.this.onPlaylistLoaded(segmentDurationsMs, gapFlags, isEndList));
        }

        @Override
        public void onSegmentLoaded(int index) {
            postIfCurrent(() -> SimpleExoPlayer.this.onSegmentLoaded(index));
        }

        @Override
        public void onSourceError(IOException error) {
            postIfCurrent(() -> SimpleExoPlayer.this.onSourceError(error));
        }

        private void postIfCurrent(Runnable runnable) {
            post(() -> {
                if (sourceEvents == this) {
                    runnable.run();
                }
            });
        }
    }
}
