package com.calronix.vision.net;

import android.content.Context;

/**
 * Loads the IN channels of a registered phone number. The result is the HTTP status, or 999 when
 * the server cannot be reached.
 */
public class LiveChannelsChbKorea extends ServerTask {

    public LiveChannelsChbKorea(AsyncResponse delegate, Context context) {
        super(delegate, context);
    }

    @Override
    protected String path(String... params) {
        return "/in/channels?phone=" + encode(params[0]);
    }

    @Override
    protected int result() {
        return status;
    }
}
