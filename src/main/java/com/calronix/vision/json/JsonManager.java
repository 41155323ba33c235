/*
 * Turns server JSON into ChannelInfo lists. parseChannelInfos reads the lineup, writes its
 * app-wide settings into VisionApplication, PlayUrlInfos and the preferences, and selects the
 * channels and guide for one language key. parseBanglaChannelInfos reads a reply that holds a
 * channels array. Both build each channel through parseChannels.
 */
package com.calronix.vision.json;

import android.content.Context;

import com.calronix.vision.VisionApplication;
import com.calronix.vision.VisionApplication.PlayUrlInfos;
import com.calronix.vision.net.HttpManager;
import com.calronix.vision.vos.ChannelInfo;
import com.calronix.vision.vos.UserStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the server's lineup and IN channel replies.
 */
public class JsonManager {

    /**
     * Returns the channels of the language, and keeps what else the lineup carries for the app:
     * the user's tag, the services and their VOD bases, the resolutions offered, the zero channel,
     * AUTO_FINISH and the user status. Every channel gets the language's guide pages, or its single
     * guide image where the lineup gives one URL.
     */
    public static ArrayList<ChannelInfo> parseChannelInfos(String json, String language, Context context) throws JSONException {
        JSONObject lineup = new JSONObject(json);
        // Codes such as "JP" become lowercase lineup keys such as "jp". Locale.US keeps the result
        // independent of the device locale.
        String key = language.toLowerCase(Locale.US);

        // getString and getBoolean throw when a key is missing, which aborts the parse. Settings
        // written before the failing key stay written.
        HttpManager.saveUserTag(context, lineup.getString("tag"));
        VisionApplication.hasZeroChannel = lineup.getBoolean("zero_channel");
        VisionApplication.AUTO_FINISH = lineup.getBoolean("auto_finish");

        JSONObject services = lineup.getJSONObject("services");
        // optBoolean gives false for a service the lineup does not list.
        PlayUrlInfos.hasService_Jp = services.optBoolean("jp");
        PlayUrlInfos.hasService_Kr = services.optBoolean("kr");
        PlayUrlInfos.hasService_ph = services.optBoolean("ph");
        PlayUrlInfos.hasService_cn = services.optBoolean("cn");
        PlayUrlInfos.hasService_in = services.optBoolean("in");

        // Cleared first so keys from an earlier parse do not linger, and the set then holds only
        // what this lineup lists.
        VisionApplication.availableResolutions.clear();
        JSONArray resolutions = lineup.getJSONArray("resolutions");
        for (int i = 0; i < resolutions.length(); i++) {
            VisionApplication.availableResolutions.add(resolutions.getString(i));
        }

        JSONObject vod = lineup.getJSONObject("vod");
        // The "sd" base goes into the field without a suffix. A missing service or resolution
        // leaves its field null.
        PlayUrlInfos.playUrl_jp_vod_zm = vodBase(vod, "jp", "zm");
        PlayUrlInfos.playUrl_jp_vod = vodBase(vod, "jp", "sd");
        PlayUrlInfos.playUrl_jp_vod_hd = vodBase(vod, "jp", "hd");
        PlayUrlInfos.playUrl_jp_vod_fhd = vodBase(vod, "jp", "fhd");
        PlayUrlInfos.playUrl_kr_vod_zm = vodBase(vod, "kr", "zm");
        PlayUrlInfos.playUrl_kr_vod = vodBase(vod, "kr", "sd");
        PlayUrlInfos.playUrl_kr_vod_hd = vodBase(vod, "kr", "hd");
        PlayUrlInfos.playUrl_kr_vod_fhd = vodBase(vod, "kr", "fhd");
        PlayUrlInfos.playUrl_ph_vod_zm = vodBase(vod, "ph", "zm");
        PlayUrlInfos.playUrl_ph_vod = vodBase(vod, "ph", "sd");
        PlayUrlInfos.playUrl_ph_vod_hd = vodBase(vod, "ph", "hd");
        PlayUrlInfos.playUrl_ph_vod_fhd = vodBase(vod, "ph", "fhd");
        PlayUrlInfos.playUrl_cn_vod_zm = vodBase(vod, "cn", "zm");
        PlayUrlInfos.playUrl_cn_vod = vodBase(vod, "cn", "sd");
        PlayUrlInfos.playUrl_cn_vod_hd = vodBase(vod, "cn", "hd");
        PlayUrlInfos.playUrl_cn_vod_fhd = vodBase(vod, "cn", "fhd");

        // user_status is optional. Without it USER_STATUS becomes null and replaces any earlier
        // value.
        JSONObject status = lineup.optJSONObject("user_status");
        VisionApplication.USER_STATUS = status == null ? null
                : new UserStatus(status.getString("remain_day"), status.getString("validate_date"), status.getString("call_center"));

        ArrayList<String> guideUrls = new ArrayList<>();
        JSONObject guide = lineup.getJSONObject("guide");
        // optJSONArray returns null when the language's guide entry is a single string instead of
        // an array of page URLs.
        JSONArray guides = guide.optJSONArray(key);
        for (int i = 0; guides != null && i < guides.length(); i++) {
            guideUrls.add(guides.getString(i));
        }

        // A language without a channels entry yields an empty list, not an error.
        JSONArray channels = lineup.getJSONObject("channels").optJSONArray(key);
        // IN's guide is one URL, which its channels carry as their single guide image.
        String inGuide = guides == null && !guide.isNull(key) ? guide.getString(key) : "";
        // Example: guide {"jp": [a, b]} gives guideUrls [a, b] and an empty inGuide. Guide {"in":
        // "u"} gives empty guideUrls and inGuide "u". A missing or null key leaves both empty.
        return parseChannels(channels == null ? new JSONArray() : channels, guideUrls, inGuide);
    }

    /**
     * Returns the IN channels of the reply, with inGuide as their guide.
     */
    public static ArrayList<ChannelInfo> parseBanglaChannelInfos(String json, String inGuide) throws JSONException {
        // Here the channels array is required and no guide pages are attached.
        return parseChannels(new JSONObject(json).getJSONArray("channels"), new ArrayList<String>(), inGuide);
    }

    private static String vodBase(JSONObject vod, String service, String resolution) {
        JSONObject bases = vod.optJSONObject(service);
        // The null fallback makes a missing resolution read as null, not as an empty string.
        return bases == null ? null : bases.optString(resolution, null);
    }

    private static ArrayList<ChannelInfo> parseChannels(JSONArray channels, ArrayList<String> guideUrls, String guide) throws JSONException {
        ArrayList<ChannelInfo> infos = new ArrayList<>();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            // number, id and the four stream keys are required, and a missing one aborts the whole
            // list. icon is optional. A channel's own guide overrides the shared one, and the same
            // guideUrls object is passed to every ChannelInfo.
            infos.add(new ChannelInfo(channel.getInt("number"), channel.getString("id"), channel.optString("icon"),
                    channel.optString("guide", guide), guideUrls, channel.getString("zm"), channel.getString("sd"),
                    channel.getString("hd"), channel.getString("fhd")));
        }
        return infos;
    }
}
