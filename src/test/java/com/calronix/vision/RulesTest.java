/*
 * Tests the parsing rules of JsonManager on fixed JSON. One lineup parse both returns the channels
 * of the given language and sets statics of VisionApplication and the user tag that HttpManager
 * adds to URLs; a separate parser reads IN channels from a reply. The statics stay set after a
 * test, so each test parses the lineup itself before reading them.
 */
package com.calronix.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calronix.vision.json.JsonManager;
import com.calronix.vision.net.HttpManager;
import com.calronix.vision.vos.ChannelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The lineup carries one KR channel, one IN channel with no icon key, a KR guide list, a
     * single IN guide page and a KR VOD base for hd.
     */
    private static final String LINEUP = "{\"tag\":\"t1\",\"zero_channel\":true,\"auto_finish\":false,"
            + "\"services\":{\"jp\":true,\"kr\":false},\"resolutions\":[\"sd\",\"vod_hd\"],"
            + "\"vod\":{\"kr\":{\"hd\":\"http://v/kr/hd/\"}},\"guide\":{\"kr\":[\"http://g/1.png\"],\"in\":\"http://g/in.png\"},"
            + "\"channels\":{\"kr\":[{\"number\":7,\"id\":\"k7\",\"icon\":\"http://i/7.png\",\"zm\":\"z\",\"sd\":\"s\",\"hd\":\"h\",\"fhd\":\"f\"}],"
            + "\"in\":[{\"number\":1,\"id\":\"in01\",\"zm\":\"u\",\"sd\":\"u\",\"hd\":\"u\",\"fhd\":\"u\"}]}}";

    @Test
    public void lineupParseKeepsWhatTheLineupCarriesAndTheLanguagesChannels() throws Exception {
        VisionApplication app = (VisionApplication) RuntimeEnvironment.getApplication();
        // The language code is upper case while the lineup keys are lower case; KR selects
        // channels.kr, and PH, which has no list, gives an empty result.
        List<ChannelInfo> channels = JsonManager.parseChannelInfos(LINEUP, "KR", app);

        assertEquals(1, channels.size());
        assertEquals(7, channels.get(0).getChannelNumber());
        assertEquals("h", channels.get(0).getUrlHd());
        assertEquals(Arrays.asList("http://g/1.png"), channels.get(0).getGuideUrls());
        assertTrue(VisionApplication.hasZeroChannel);
        assertFalse(VisionApplication.AUTO_FINISH);
        assertTrue(VisionApplication.PlayUrlInfos.hasService_Jp);
        assertFalse(VisionApplication.PlayUrlInfos.hasService_Kr);
        assertEquals("http://v/kr/hd/", VisionApplication.PlayUrlInfos.playUrl_kr_vod_hd);
        // Resolutions match whole entries: hd is not available although vod_hd is listed.
        assertTrue(app.isAvailableResolution("sd"));
        assertFalse(app.isAvailableResolution("hd"));
        assertTrue(app.isAvailableResolution("vod_hd"));
        // The lineup has no user status entry, so USER_STATUS stays null.
        assertNull(VisionApplication.USER_STATUS);
        assertTrue(JsonManager.parseChannelInfos(LINEUP, "PH", app).isEmpty());
    }

    @Test
    public void userTagFromTheLineupIsAddedWithAndWithoutAQuery() throws Exception {
        JsonManager.parseChannelInfos(LINEUP, "KR", RuntimeEnvironment.getApplication());
        HttpManager manager = HttpManager.getManager(RuntimeEnvironment.getApplication());

        // The tag t1 from the lineup is appended with ? to a URL without a query and with & to one
        // that has one.
        assertEquals("http://x/a.m3u8?tag=t1", manager.addTagToM3u8("http://x/a.m3u8"));
        assertEquals("http://x/a.m3u8?r=sd&tag=t1", manager.addTagToM3u8("http://x/a.m3u8?r=sd"));
    }

    @Test
    public void inChannelsOfTheRepliesAndOfTheLineupHaveTheInGuide() throws Exception {
        List<ChannelInfo> channels = JsonManager.parseBanglaChannelInfos(
                "{\"channels\":[{\"number\":1,\"id\":\"in01\",\"zm\":\"u\",\"sd\":\"u\",\"hd\":\"u\",\"fhd\":\"u\"}]}", "http://g/in.png");

        // The reply's channels take the guide URL passed in as guideUrl, an empty icon when the
        // reply has none, and an empty guide list.
        assertEquals("http://g/in.png", channels.get(0).getGuideUrl());
        assertEquals("", channels.get(0).getIconUrl());
        assertTrue(channels.get(0).getGuideUrls().isEmpty());
        ChannelInfo lineupChannel = JsonManager.parseChannelInfos(LINEUP, "IN", RuntimeEnvironment.getApplication()).get(0);
        // A lineup IN channel takes the single guide.in page the same way.
        assertEquals("http://g/in.png", lineupChannel.getGuideUrl());
        assertTrue(lineupChannel.getGuideUrls().isEmpty());
    }
}
