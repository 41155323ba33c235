/*
 * Tests the EPG and catch-up VOD playback under Robolectric. Before each test, setup goes from the
 * launcher through the guide to channel 1 and opens EpgActivity_ver2 with the type button. Tests
 * then pick one of yesterday's programmes, whose intent starts PlayerActivity in VOD mode. The
 * tests check EPG row looks, VOD request URLs, seeking, the resume prompt on relaunch, the
 * end-of-VOD prompt and the way back to live. Rows are built from the adapters and clicked
 * directly, and looper time is advanced to let playback run.
 */
package com.calronix.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calronix.vision.vos.EpgChannelTimeInfo_v2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class VodTest {

    /**
     * Yesterday as yyyyMMdd, computed once when the class loads, in the form it takes inside seq
     * values such as jp001_<date>_0.
     */
    private static final String YESTERDAY = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);

    private PlayerActivity live;
    private EpgActivity_ver2 epg;

    @Before
    public void setUp() throws Exception {
        Apps.reset();
        openEpg();
    }

    /**
     * Starts from the launcher and opens the EPG of channel 1 with the type button.
     */
    private void openEpg() {
        live = Apps.start();
        Apps.passGuide(live);
        Apps.tune(live, "1");
        live.findViewById(R.id.willfon_type_btn).performClick();
        epg = Apps.open(shadowOf(live).getNextStartedActivity());
        // The programme list fills after the EPG opens, so setup waits for its 8 rows.
        Apps.until(() -> programs().getCount() == 8);
    }

    @After
    public void tearDown() {
        Apps.finish();
    }

    private ListView programs() {
        return epg.findViewById(R.id.epg_program_list);
    }

    /**
     * Builds a fresh row from the adapter instead of reading a laid-out child, so it shows the
     * adapter's state at call time, even for rows off screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Robolectric's drawable shadow keeps the resource id a drawable was created from, so
     * backgrounds can be compared with R.drawable ids.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    /**
     * Picks yesterday, whose programmes have all ended, then the one at the position (latest
     * first), and returns what that started.
     */
    private Intent pickYesterdays(int position) {
        // Waits until the first programme's seq carries yesterday's date, so the click below hits
        // the reloaded list rather than the first day's.
        click(epg.findViewById(R.id.epg_date_list), 1);
        Apps.until(() -> ((EpgChannelTimeInfo_v2) programs().getAdapter().getItem(0)).getSeq().contains(YESTERDAY));
        click(programs(), position);
        return shadowOf(epg).getNextStartedActivity();
    }

    private PlayerActivity playYesterdays(int position) {
        return Apps.open(pickYesterdays(position));
    }

    /**
     * Runs the player's clock until the VOD has ended and a dialog asks about the next one.
     */
    private static Dialog playToTheEnd() {
        // Advances one second per try; the latest dialog stays null until the end-of-VOD prompt
        // shows.
        return Apps.until(() -> {
            Apps.idleFor(1000);
            return ShadowDialog.getLatestDialog();
        });
    }

    @Test
    public void epgShowsChannelsDatesAndProgrammesWithSelectedAndClickedLooks() {
        ListView channels = epg.findViewById(R.id.epg_channel_list);
        ListView dates = epg.findViewById(R.id.epg_date_list);
        assertEquals(14, channels.getCount());
        assertEquals(7, dates.getCount());
        // Channel row 1 is the one playing (number 001).
        View playing = row(channels, 1);
        assertEquals(R.drawable.epg_date_selector, background(playing));
        assertEquals("001", ((TextView) playing.findViewById(R.id.channel_info_number_textview)).getText().toString());
        assertEquals(R.drawable.epg_date_selector_ver2, background(row(dates, 0)));

        click(channels, 3);
        // After channel 3 is clicked, the playing row takes the selected look and the clicked row
        // takes the plain selector.
        assertEquals(R.drawable.epg_channel_selected_selector, background(row(channels, 1)));
        assertEquals(R.drawable.epg_date_selector, background(row(channels, 3)));
        Apps.until(() -> ((EpgChannelTimeInfo_v2) programs().getAdapter().getItem(0)).getSeq().startsWith("jp003_"));
        // Finds the first programme with status 2, the row the test calls on air, which must use
        // the time selector. The list must hold such a row for the scan to stop.
        int onAir = 0;
        while (((EpgChannelTimeInfo_v2) programs().getAdapter().getItem(onAir)).getStatus() != 2) {
            onAir++;
        }
        assertEquals(R.drawable.epg_time_selector, background(row(programs(), onAir)));

        // Clicking the on-air programme only recolours its title; no activity starts.
        click(programs(), onAir);
        TextView title = row(programs(), onAir).findViewById(R.id.epg_channel_time_name);
        assertEquals(Color.parseColor("#00deff"), title.getCurrentTextColor());
        assertNull(shadowOf(epg).getNextStartedActivity());

        // Back from the EPG starts PlayerActivity with isVod false, that is, live playback.
        epg.onBackPressed();
        Intent back = shadowOf(epg).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.getBooleanExtra("isVod", false));
    }

    @Test
    public void catchUpPickPlaysTheVodUrlBuiltFromBaseSeqAndResolution() {
        // Row 7 is the last of yesterday's 8 rows (latest first), with seq ..._0. Its streamUrl is
        // relative, and the player's request puts /vod/jp/sd/ in front and adds r=sd.
        Intent intent = pickYesterdays(7);
        assertTrue(intent.getBooleanExtra("isVod", false));
        assertEquals("Late Night Movie", intent.getStringExtra("title"));
        assertTrue(intent.getStringExtra("streamUrl").startsWith("playlist.m3u8?ccode=JP&seq=jp001_" + YESTERDAY + "_0&tag="));
        // The application keeps all 8 programmes and the picked row, 7; moving to the next
        // catch-up works from these.
        assertEquals(8, VisionApplication.programs.size());
        assertEquals(7, VisionApplication.CURRENT_TIME_POSITION);

        PlayerActivity vod = Apps.open(intent);
        String request = Apps.lastRequest("/vod/");
        assertTrue(request.startsWith("/vod/jp/sd/playlist.m3u8?ccode=JP&seq=jp001_" + YESTERDAY + "_0&tag="));
        assertTrue(request.contains("&r=sd"));
        assertEquals("Late Night Movie", ((TextView) vod.findViewById(R.id.willfon_channel_program_vod_name_txt)).getText().toString());
        assertEquals(View.VISIBLE, vod.findViewById(R.id.container_vod).getVisibility());

        // The 1080 choice is hidden; choosing 720 reloads the same seq from the hd path.
        vod.findViewById(R.id.resolution_vod_select_btn).performClick();
        View menu = ((PopupWindow) ReflectionHelpers.getField(vod, "resolutionVodPopupWindow")).getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.user_resolution_select_popup_1080).getVisibility());
        menu.findViewById(R.id.user_resolution_select_popup_720).performClick();
        Apps.awaitPlaying(vod);
        assertTrue(Apps.lastRequest("/vod/").startsWith("/vod/jp/hd/playlist.m3u8?ccode=JP&seq=jp001_" + YESTERDAY + "_0"));
    }

    @Test
    public void seekBarSeeksAndMediaKeysReachTheControllerInVod() {
        PlayerActivity vod = playYesterdays(7);
        Apps.idleFor(1000);
        SeekBar bar = vod.findViewById(R.id.exo_progress);
        // A width of 0 would put the tap at x = 0, so layout must already have happened.
        assertTrue(bar.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        float x = bar.getWidth() * 0.75f;
        float y = bar.getHeight() / 2f;
        // Down and up at one point and time form a tap at 75% of the bar, which must move the
        // position past three seconds.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(Apps.player(vod).getCurrentPosition() > 3000);

        Apps.press(vod, android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(Apps.player(vod).getPlayWhenReady());
    }

    @Test
    public void leavingAVodMidPlayOffersToResumeItAndYesSeeksThere() {
        PlayerActivity vod = playYesterdays(7);
        // Plays three seconds, then pauses the player activity and launches the app again, which
        // must ask whether to resume.
        Apps.idleFor(3000);
        Apps.playerController.pause();

        Apps.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("続きから再生しますか？", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        dialog.findViewById(R.id.yes_text).performClick();
        PlayerActivity resumed = Apps.playerController.get();
        Apps.awaitPlaying(resumed);
        long position = Apps.player(resumed).getCurrentPosition();
        // Yes must resume where the pause left it, between 3000 and 3500 ms, allowing half a
        // second of slack, on the same seq.
        assertTrue(position >= 3000 && position < 3500);
        assertTrue(Apps.lastRequest("/vod/").contains("seq=jp001_" + YESTERDAY + "_0"));
        assertFalse(((VisionApplication) resumed.getApplication()).getExitPlayingVod());
    }

    @Test
    public void aPhUserAnsweringYesToResumeGoesOnFromTheSavedTime() {
        ((VisionApplication) live.getApplication()).setUserLanguage("PH");
        // A second launcher and EPG are opened after switching to PH, so the VOD is picked and
        // resumed as a PH user; only the lower bound is checked.
        openEpg();
        playYesterdays(7);
        Apps.idleFor(3000);
        Apps.playerController.pause();

        Apps.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_text).performClick();
        PlayerActivity resumed = Apps.playerController.get();
        Apps.awaitPlaying(resumed);
        assertTrue(Apps.player(resumed).getCurrentPosition() >= 3000);
    }

    @Test
    public void answeringNoToResumePlaysLiveAsUsual() {
        playYesterdays(7);
        Apps.idleFor(3000);
        Apps.playerController.pause();

        Apps.launch();
        // No plays channel 1 live again and clears the stored resume URL to the empty string.
        ShadowDialog.getLatestDialog().findViewById(R.id.no_text).performClick();
        Apps.awaitPlaying(Apps.playerController.get());
        assertTrue(Apps.lastRequest("/live/").startsWith("/live/jp001.m3u8"));
        assertEquals("", ((VisionApplication) Apps.playerController.get().getApplication()).getResumeVodUrl());
    }

    @Test
    public void endOfAVodOffersTheNextCatchUpAndYesPlaysIt() {
        PlayerActivity vod = playYesterdays(7);
        // Row 7 (seq _0) is followed by row 6 (seq _1), so yes plays row 6 and the stored position
        // becomes 6.
        Dialog dialog = playToTheEnd();
        dialog.findViewById(R.id.yes_text).performClick();
        Apps.relaunch(shadowOf(vod).getNextStartedActivity());
        Apps.awaitPlaying(vod);

        assertTrue(Apps.lastRequest("/vod/").contains("seq=jp001_" + YESTERDAY + "_1"));
        assertEquals(6, VisionApplication.CURRENT_TIME_POSITION);
        assertEquals("Music Clips", ((TextView) vod.findViewById(R.id.willfon_channel_program_vod_name_txt)).getText().toString());
    }

    @Test
    public void answeringNoAtTheEndOfAVodReturnsToTheEpg() {
        PlayerActivity vod = playYesterdays(7);
        Dialog dialog = playToTheEnd();
        dialog.findViewById(R.id.no_text).performClick();

        assertEquals(EpgActivity_ver2.class.getName(), shadowOf(vod).getNextStartedActivity().getComponent().getClassName());
        assertTrue(vod.isFinishing());
    }

    @Test
    public void endOfAVodPickedAtTheFirstRowHasNoNextAndReturnsToTheEpg() {
        // Row 0 is the latest programme, so it has no next: when it ends, the player starts the
        // EPG directly and no dialog appears.
        PlayerActivity vod = playYesterdays(0);
        Intent next = Apps.until(() -> {
            Apps.idleFor(1000);
            return shadowOf(vod).getNextStartedActivity();
        });

        assertEquals(EpgActivity_ver2.class.getName(), next.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void typeButtonInVodReturnsToTheLiveChannelWithoutAResumePoint() {
        // The type button during a VOD relaunches live channel 1 at r=sd, with the live container
        // shown and no resume point kept.
        PlayerActivity vod = playYesterdays(7);
        vod.findViewById(R.id.willfon_type_btn).performClick();
        Apps.relaunch(shadowOf(vod).getNextStartedActivity());
        Apps.awaitPlaying(vod);

        assertTrue(Apps.lastRequest("/live/").startsWith("/live/jp001.m3u8?ch=jp001&r=sd"));
        assertEquals(View.VISIBLE, vod.findViewById(R.id.container_live).getVisibility());
        assertFalse(((VisionApplication) vod.getApplication()).getExitPlayingVod());
    }
}
