// Stand-in for ExoPlayer's TransferListener, written for this app.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
    void onTransferStart(DataSource source);

    void onBytesTransferred(DataSource source, int bytesTransferred);

    void onTransferEnd(DataSource source);
}
