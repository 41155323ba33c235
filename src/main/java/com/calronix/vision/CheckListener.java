package com.calronix.vision;

/**
 * Hears from the EventLogger how long loads take and when the stream server refuses the user.
 */
public interface CheckListener {
    void loadedTime(long takenTime);

    void gotAuthError();
}
