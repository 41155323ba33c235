package com.calronix.vision.net;

/**
 * Receives the outcome of a server task on the main thread.
 */
public interface AsyncResponse {
    void processFinish(int result, String error, String output);
}
