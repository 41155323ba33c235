/*
 * Holds one channel of the lineup as the JsonManager parsers build it, with every field set once
 * at construction. The KR channel parsed in RulesTest carries the lineup's list of guide pages in
 * guideUrls, while IN channels carry a single page in guideUrl and an empty list.
 */
package com.calronix.vision.vos;

import java.util.ArrayList;

/**
 * One channel of the lineup: its number, id, icon, guide pages and a stream URL per resolution.
 */
public class ChannelInfo {

    private final int channelNumber;
    private final String channelId;
    private final String iconUrl;
    private final String guideUrl;
    private final ArrayList<String> guideUrls;
    /**
     * One stream URL per resolution, filled from the lineup's zm, sd, hd and fhd keys.
     */
    private final String urlZm, urlSd, urlHd, urlFhd;

    public ChannelInfo(int channelNumber, String channelId, String iconUrl, String guideUrl, ArrayList<String> guideUrls,
                       String urlZm, String urlSd, String urlHd, String urlFhd) {
        this.channelNumber = channelNumber;
        this.channelId = channelId;
        this.iconUrl = iconUrl;
        this.guideUrl = guideUrl;
        // The list is kept and handed back by getGuideUrls as given, so a caller that edits it
        // edits this channel's pages.
        this.guideUrls = guideUrls;
        this.urlZm = urlZm;
        this.urlSd = urlSd;
        this.urlHd = urlHd;
        this.urlFhd = urlFhd;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getGuideUrl() {
        return guideUrl;
    }

    public ArrayList<String> getGuideUrls() {
        return guideUrls;
    }

    public String getUrlZm() {
        return urlZm;
    }

    public String getUrlSd() {
        return urlSd;
    }

    public String getUrlHd() {
        return urlHd;
    }

    public String getUrlFhd() {
        return urlFhd;
    }
}
