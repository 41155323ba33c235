// Stand-in for ExoPlayer's BehindLiveWindowException, written for this app.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
