package com.calronix.vision.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.calronix.vision.VisionApplication;
import com.calronix.vision.vos.ChannelInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Downloads the icon of every channel of VisionApplication.channelInfos into the files dir as
 * "<number>|<last path segment>", and every guide image as "<last path segment>". Result 1 when
 * all of them arrived, else 0 with the failure.
 */
public class DownloadBinaryToInternal extends ServerTask {

    public DownloadBinaryToInternal(AsyncResponse delegate, Context context) {
        super(delegate, context);
    }

    @Override
    protected String path(String... params) {
        return null;
    }

    @Override
    protected Void doInBackground(String... params) {
        File dir = context.getFilesDir();
        HashSet<String> guides = new HashSet<>();
        try {
            HttpManager manager = HttpManager.getManager(context);
            for (ChannelInfo info : new ArrayList<>(VisionApplication.channelInfos)) {
                if (!TextUtils.isEmpty(info.getIconUrl())) {
                    manager.download(info.getIconUrl(), new File(dir, info.getChannelNumber() + "|" + Uri.parse(info.getIconUrl()).getLastPathSegment()));
                }
                if (!TextUtils.isEmpty(info.getGuideUrl())) {
                    guides.add(info.getGuideUrl());
                }
                guides.addAll(info.getGuideUrls());
            }
            for (String guide : guides) {
                manager.download(guide, new File(dir, Uri.parse(guide).getLastPathSegment()));
            }
            status = 200;
        } catch (IOException e) {
            error = e.getMessage();
        }
        return null;
    }
}
