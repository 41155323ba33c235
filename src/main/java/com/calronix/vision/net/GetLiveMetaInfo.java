package com.calronix.vision.net;

import android.content.Context;

/**
 * Loads the programme name and notice of a channel: parameters channel id and resolution. Result 1
 * with {"meta_info": {...}} as output.
 */
public class GetLiveMetaInfo extends ServerTask {

    public GetLiveMetaInfo(AsyncResponse delegate, Context context) {
        super(delegate, context);
    }

    @Override
    protected String path(String... params) {
        return "/meta?channel=" + encode(params[0]) + "&res=" + encode(params[1]);
    }
}
