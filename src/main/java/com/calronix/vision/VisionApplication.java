package com.calronix.vision;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.calronix.vision.vos.ChannelInfo;
import com.calronix.vision.vos.EpgChannelTimeInfo_v2;
import com.calronix.vision.vos.UserStatus;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Holds the lineup and playback state shared by the screens. The service language, the channel
 * position saved on exit and the VOD resume point are kept across runs in SharedPreferences.
 */
public class VisionApplication extends Application {

    public static final String PREFERENCES = "vision";

    public enum UserSelectResolution {ZM, SD, HD, FHD}

    public static int CURRENT_CHANNEL_POSITION = 0;
    /**
     * Index in programs of the catch-up programme playing; the one after it sits at index - 1.
     */
    public static int CURRENT_TIME_POSITION = 0;
    public static float CURRENT_VOLUME = 0;
    public static int CHANNEL_ICON_SIZE_WIDTH = 100;
    public static int CHANNEL_ICON_SIZE_HEIGHT = 60;
    public static ArrayList<ChannelInfo> channelInfos = new ArrayList<>();
    public static ArrayList<EpgChannelTimeInfo_v2> programs = new ArrayList<>();
    public static boolean hasZeroChannel = false;
    public static UserStatus USER_STATUS = null;
    public static boolean AUTO_FINISH = false;
    public static UserSelectResolution currentUserSelectResolution = UserSelectResolution.SD;
    /**
     * Resolution keys the lineup offers: fhd, hd, sd, zm for live and vod_fhd, vod_hd, vod, vod_zm.
     */
    public static HashSet<String> availableResolutions = new HashSet<>();

    /**
     * Services of the lineup and the VOD base URLs per service and resolution.
     */
    public static class PlayUrlInfos {
        public static boolean hasService_Jp, hasService_Kr, hasService_ph, hasService_cn, hasService_in;
        public static String playUrl_kr_vod, playUrl_ph_vod, playUrl_cn_vod, playUrl_jp_vod;
        public static String playUrl_kr_vod_zm, playUrl_ph_vod_zm, playUrl_cn_vod_zm, playUrl_jp_vod_zm;
        public static String playUrl_kr_vod_hd, playUrl_ph_vod_hd, playUrl_cn_vod_hd, playUrl_jp_vod_hd;
        public static String playUrl_kr_vod_fhd, playUrl_ph_vod_fhd, playUrl_cn_vod_fhd, playUrl_jp_vod_fhd;
    }

    private SharedPreferences preferences() {
        return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getUserLanguage() {
        return preferences().getString("user_language", "JP");
    }

    public void setUserLanguage(String language) {
        preferences().edit().putString("user_language", language).apply();
    }

    public boolean isAvailableResolution(String key) {
        return availableResolutions.contains(key);
    }

    public int getCurrentChannelPosition() {
        return preferences().getInt("current_channel_position", 0);
    }

    public void setCurrentChannelPosition(int position) {
        preferences().edit().putInt("current_channel_position", position).commit();
    }

    public int getTotalChannelCount() {
        return preferences().getInt("total_channel_count", 0);
    }

    public void setTotalChannelCount(int count) {
        preferences().edit().putInt("total_channel_count", count).commit();
    }

    public boolean getExitPlayingVod() {
        return preferences().getBoolean("exit_playing_vod", false);
    }

    public void setExitPlayingVod(boolean exitPlayingVod) {
        preferences().edit().putBoolean("exit_playing_vod", exitPlayingVod).apply();
    }

    public long getResumeTime() {
        return preferences().getLong("resume_time", 0);
    }

    public void setResumeTime(long resumeTime) {
        preferences().edit().putLong("resume_time", resumeTime).apply();
    }

    public String getResumeVodUrl() {
        return preferences().getString("resume_vod_url", "");
    }

    public void setResumeVodUrl(String url) {
        preferences().edit().putString("resume_vod_url", url).apply();
    }

    /**
     * The line number of the device, or an empty string when it has none.
     */
    public String getPhoneNumber() {
        String number = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        return number == null ? "" : number;
    }

    /**
     * No extension decoders are bundled, so the platform decoders are used.
     */
    public boolean useExtensionRenderers() {
        return false;
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return buildHttpDataSourceFactory(bandwidthMeter);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory("Vision", bandwidthMeter);
    }
}
