package com.calronix.vision.net;

import android.content.Context;

/**
 * Keeps the user's session alive. Result 1, or 0 with the server's error text.
 */
public class SetMaintainAuth extends ServerTask {

    public SetMaintainAuth(AsyncResponse delegate, Context context) {
        super(delegate, context);
    }

    @Override
    protected String path(String... params) {
        return manager.addTagToM3u8("/keepalive");
    }
}
