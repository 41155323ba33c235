// Stand-in for ExoPlayer's DefaultBandwidthMeter, written for this app.
package com.google.android.exoplayer2.upstream;

import android.os.Handler;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Times each transfer in real time. A transfer of at least 16 KiB sets the estimate to its own
 * rate; smaller ones (playlists) leave it unchanged. Every transfer end is posted as a sample.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    private static final long MIN_SAMPLE_BYTES = 16 * 1024;

    private final Handler eventHandler;
    private final EventListener eventListener;
    /** Per open transfer: {start System.nanoTime(), bytes so far}. Transfers run on loader threads. */
    private final Map<DataSource, long[]> transfers = new IdentityHashMap<>();
    private long bitrateEstimate = NO_ESTIMATE;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(DataSource source) {
        transfers.put(source, new long[] {System.nanoTime(), 0});
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, int bytesTransferred) {
        long[] transfer = transfers.get(source);
        if (transfer != null) {
            transfer[1] += bytesTransferred;
        }
    }

    @Override
    public synchronized void onTransferEnd(DataSource source) {
        long[] transfer = transfers.remove(source);
        if (transfer == null) {
            return;
        }
        int elapsedMs = (int) ((System.nanoTime() - transfer[0]) / 1_000_000);
        long bytes = transfer[1];
        if (bytes >= MIN_SAMPLE_BYTES) {
            bitrateEstimate = bytes * 8000 / Math.max(1, elapsedMs);
        }
        long bitrate = bitrateEstimate;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onBandwidthSample(elapsedMs, bytes, bitrate));
        }
    }
}
