package com.calronix.vision.net;

import android.content.Context;

/**
 * Loads a channel's programmes of a date: parameters channel id and yyyy-MM-dd. Result 1 with
 * {"programs": [...]} as output.
 */
public class GetEpgInfo extends ServerTask {

    public GetEpgInfo(AsyncResponse delegate, Context context) {
        super(delegate, context);
    }

    @Override
    protected String path(String... params) {
        return "/epg?channel=" + encode(params[0]) + "&date=" + encode(params[1]);
    }
}
