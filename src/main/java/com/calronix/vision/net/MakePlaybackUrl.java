package com.calronix.vision.net;

import android.net.Uri;

public class MakePlaybackUrl {

    /**
     * The part of a catch-up programme's URL that follows a VOD base of PlayUrlInfos. ccode names
     * the service, which PlayerActivity reads back to pick the base.
     */
    public static String getVod_Ver3(String language, String seq) {
        return "playlist.m3u8?ccode=" + language + "&seq=" + Uri.encode(seq);
    }
}
