package com.calronix.vision.net;

import android.content.Context;

/**
 * Registers a phone number for the IN service. The result is the HTTP status (201 registered now,
 * 200 already registered), or 999 when the server cannot be reached.
 */
public class RegisterChbKorea extends ServerTask {

    public RegisterChbKorea(AsyncResponse delegate, Context context) {
        super(delegate, context);
    }

    @Override
    protected String path(String... params) {
        return "/register?phone=" + encode(params[0]);
    }

    @Override
    protected int result() {
        return status;
    }
}
