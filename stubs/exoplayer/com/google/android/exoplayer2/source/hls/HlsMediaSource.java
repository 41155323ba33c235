// Stand-in for ExoPlayer's HlsMediaSource, written for this app.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a media playlist, then each segment in order, on one background thread per prepare.
 * Understands #EXTINF, #EXT-X-GAP (for the next segment) and #EXT-X-ENDLIST.
 */
public final class HlsMediaSource implements MediaSource {
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;
    private volatile Thread loader;

    public HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public void prepareSource(Listener listener) {
        Thread thread = new Thread(() -> load(listener), "HlsMediaSource");
        thread.setDaemon(true);
        loader = thread;
        thread.start();
    }

    @Override
    public void releaseSource() {
        loader = null;
    }

    private void load(Listener listener) {
        Thread me = Thread.currentThread();
        try {
            long start = System.nanoTime();
            byte[] body = fetch(uri, me, start);
            String text = new String(body, StandardCharsets.UTF_8);
            if (!text.startsWith("#EXTM3U")) {
                throw new ParserException("Input does not start with the #EXTM3U header.");
            }
            List<Uri> uris = new ArrayList<>();
            List<Long> durations = new ArrayList<>();
            List<Boolean> gaps = new ArrayList<>();
            boolean endList = false;
            boolean gap = false;
            long durationMs = 0;
            for (String rawLine : text.split("\\R")) {
                String line = rawLine.trim();
                try {
                    if (line.startsWith("#EXTINF:")) {
                        String value = line.substring(8).split(",", 2)[0].trim();
                        durationMs = Math.round(Double.parseDouble(value) * 1000);
                    } else if (line.equals("#EXT-X-GAP")) {
                        gap = true;
                    } else if (line.equals("#EXT-X-ENDLIST")) {
                        endList = true;
                    } else if (!line.isEmpty() && !line.startsWith("#")) {
                        // Any URI line becomes a segment, so a master playlist's variant URIs
                        // would be fetched as segments, unlike ExoPlayer, whose parser recognises
                        // master playlists and loads one variant.
                        uris.add(Uri.parse(URI.create(uri.toString()).resolve(line).toString()));
                        durations.add(durationMs);
                        gaps.add(gap);
                        durationMs = 0;
                        gap = false;
                    }
                } catch (IllegalArgumentException e) {
                    throw new ParserException("Malformed playlist line: " + line);
                }
            }
            completed(me, uri, start, body.length);
            long[] durationArray = new long[uris.size()];
            boolean[] gapArray = new boolean[uris.size()];
            for (int i = 0; i < durationArray.length; i++) {
                durationArray[i] = durations.get(i);
                gapArray[i] = gaps.get(i);
            }
            // The playlist is read only once, even without #EXT-X-ENDLIST, whereas ExoPlayer keeps
            // reloading a live playlist.
            listener.onPlaylistLoaded(durationArray, gapArray, endList);
            for (int i = 0; i < durationArray.length && loader == me; i++) {
                if (!gapArray[i]) {
                    long segmentStart = System.nanoTime();
                    // Segment bytes are only counted and then dropped, unlike ExoPlayer, which
                    // extracts media samples from them.
                    completed(me, uris.get(i), segmentStart, fetch(uris.get(i), me, segmentStart).length);
                }
                listener.onSegmentLoaded(i);
            }
        } catch (IOException e) {
            // The first failed load ends the whole load, whereas ExoPlayer retries a failed load a
            // few times before it reports an error.
            listener.onSourceError(e);
        }
    }

    /** GETs {@code u} to the end (or until released); a failure is reported as onLoadError and rethrown. */
    private byte[] fetch(Uri u, Thread me, long startNanos) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            try {
                dataSource.open(u);
                byte[] buffer = new byte[8192];
                int read;
                while (loader == me && (read = dataSource.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                dataSource.close();
            }
        } catch (IOException e) {
            long ms = elapsedMs(startNanos);
            post(me, () -> eventListener.onLoadError(u, ms, e));
            throw e;
        }
        return out.toByteArray();
    }

    private void completed(Thread me, Uri u, long startNanos, long bytes) {
        long ms = elapsedMs(startNanos);
        post(me, () -> eventListener.onLoadCompleted(u, ms, bytes));
    }

    /** Posts an event for the source's listener, dropped if this load was released meanwhile. */
    private void post(Thread me, Runnable event) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> {
                if (loader == me) {
                    event.run();
                }
            });
        }
    }

    private static long elapsedMs(long startNanos) {
        return (System.nanoTime() - startNanos) / 1_000_000;
    }
}
