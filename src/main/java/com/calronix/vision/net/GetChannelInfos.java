package com.calronix.vision.net;

import android.content.Context;

/**
 * Loads the lineup of every service. Result 1 with the lineup JSON as output.
 */
public class GetChannelInfos extends ServerTask {

    public GetChannelInfos(AsyncResponse delegate, Context context) {
        super(delegate, context);
    }

    @Override
    protected String path(String... params) {
        return "/lineup";
    }
}
