/*
 * Drives the player activity end to end against the stub server. Each test starts from a fresh
 * launch that has played its first stream, stepped past the guide pages and settled on position 0.
 * Tests then press remote keys or click views and popup items, and wait through Apps for the main
 * looper and the real network threads to catch up. They check shown texts and icons, the player's
 * state, toasts and the requests the stub recorded; the stub lineup has 14 positions, 0 to 13,
 * with channel 99 at 13.
 */
package com.calronix.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private PlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        // Resets the statics and the server URL before launching, so no channel or resolution
        // carries over from an earlier test.
        Apps.reset();
        activity = Apps.start();
        Apps.passGuide(activity);
    }

    @After
    public void tearDown() {
        // Releases every player opened here, including the first one in tests that start a second
        // activity.
        Apps.finish();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int imageRes(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsAChannelWithTaggedUrlServerLabelResolutionIconAndSpeed() {
        Apps.tune(activity, "1");

        // Numbers show padded to three digits, and the stream request carries the channel id, r=sd
        // from the reset resolution and the user tag.
        assertEquals("001", text(R.id.willfon_channel_txt));
        assertNotNull(Apps.lastRequest("/live/jp001.m3u8?ch=jp001&r=sd&tag="));
        assertEquals("127", text(R.id.which_server_txt));
        assertEquals(R.drawable.icon_sd_n, imageRes(R.id.resolution_select_btn));
        // The meter must read at least 1.0 Mbps with one decimal, such as 12.3 Mbps; 0.8 Mbps
        // would not match.
        Apps.until(() -> text(R.id.speed_meter_txt).matches("[1-9]\\d*\\.\\d Mbps"));
        ImageView icon = activity.findViewById(R.id.willfon_channel_icon_imgbtn);
        Apps.loaded(icon, null);
        Apps.idleFor(5000);
        assertEquals(View.GONE, activity.findViewById(R.id.which_server_txt).getVisibility());
    }

    @Test
    public void guidePagesStepBackByKeysOkAndClickThenRestoreTheSavedChannel() throws Exception {
        VisionApplication app = (VisionApplication) activity.getApplication();
        // The second reset zeroes CURRENT_CHANNEL_POSITION again, so the 4 seen later can only
        // come from the saved position set next.
        Apps.reset();
        app.setCurrentChannelPosition(4);
        app.setTotalChannelCount(14);
        activity = Apps.start();
        View guide = activity.findViewById(R.id.channel_guide_imgview);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Launched with saved position 4 of 14, the player shows the guide with a count of 2;
        // channel down and OK each take one off, and a click on the guide closes it.
        assertEquals(2, activity.guidesReadGuideCnt);

        Apps.press(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals(1, activity.guidesReadGuideCnt);
        Apps.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(0, activity.guidesReadGuideCnt);
        guide.performClick();
        Apps.awaitPlaying(activity);

        // Closing the guide makes the saved position 4 the current one and sets the saved value to
        // 0.
        assertEquals(4, VisionApplication.CURRENT_CHANNEL_POSITION);
        assertEquals(0, app.getCurrentChannelPosition());
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void channelUpAndDownWrapAroundThroughPositionZero() {
        Apps.press(activity, KeyEvent.KEYCODE_PAGE_DOWN);
        // Channel down from position 0 wraps to the last position, 13, whose stream is channel 99;
        // channel up from 13 wraps back to 0.
        assertEquals(13, VisionApplication.CURRENT_CHANNEL_POSITION);
        Apps.awaitPlaying(activity);
        assertNotNull(Apps.lastRequest("/live/jp099.m3u8"));
        Apps.press(activity, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(0, VisionApplication.CURRENT_CHANNEL_POSITION);
        Apps.press(activity, KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(1, VisionApplication.CURRENT_CHANNEL_POSITION);
    }

    @Test
    public void digitsWithinThreeSecondsPickAChannelAndAnUnknownNumberIsIgnored() {
        // The digits go in at 0 ms and 2000 ms and join as 99; by 3000 ms after the first,
        // position 13 is tuned.
        Apps.press(activity, KeyEvent.KEYCODE_9);
        Apps.idleFor(2000);
        Apps.press(activity, KeyEvent.KEYCODE_9);
        assertEquals("99", text(R.id.input_channel_textview));
        Apps.idleFor(1000);
        assertEquals(13, VisionApplication.CURRENT_CHANNEL_POSITION);

        // 55 is not in the lineup, so the position stays 13 and the typed number is hidden.
        Apps.tune(activity, "55");
        assertEquals(13, VisionApplication.CURRENT_CHANNEL_POSITION);
        assertEquals(View.GONE, activity.findViewById(R.id.input_channel_textview).getVisibility());
    }

    @Test
    public void channelStripPopupPlaysTheClickedChannel() {
        activity.findViewById(R.id.custom_control_channel).performClick();
        PopupWindow popup = ReflectionHelpers.getField(activity, "channelPopupWindow");
        ViewGroup strip = (ViewGroup) ((HorizontalScrollView) popup.getContentView()).getChildAt(0);
        // The strip holds one view per position, 14 in all, and the index of the clicked child is
        // the position played.
        assertEquals(14, strip.getChildCount());

        strip.getChildAt(3).performClick();
        Apps.awaitPlaying(activity);
        assertEquals(3, VisionApplication.CURRENT_CHANNEL_POSITION);
        assertEquals("003", text(R.id.willfon_channel_txt));
    }

    @Test
    public void allChannelsGridHasTenARowWithoutPositionZero() {
        Apps.tune(activity, "1");
        activity.findViewById(R.id.imageView_allChannel).performClick();
        PopupWindow popup = ReflectionHelpers.getField(activity, "allChannelPopupWindow");
        ViewGroup rows = (ViewGroup) ((ScrollView) popup.getContentView()).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        // Position 0 is left out, so the 13 other channels fill rows of 10 and 3; the third cell
        // of row two is grid index 12, which is position 13.
        assertEquals(10, ((ViewGroup) rows.getChildAt(0)).getChildCount());

        ((ViewGroup) rows.getChildAt(1)).getChildAt(2).performClick();
        Apps.awaitPlaying(activity);
        assertEquals(13, VisionApplication.CURRENT_CHANNEL_POSITION);
    }

    @Test
    public void resolutionMenuOffersTheLineupsResolutionsAndRestartsAtTheChoice() {
        Apps.tune(activity, "2");
        activity.findViewById(R.id.resolution_select_btn).performClick();
        View menu = ((PopupWindow) ReflectionHelpers.getField(activity, "resolutionPopupWindow")).getContentView();
        // Only the lineup's resolutions are offered: for the stub, 1080 is hidden and 360 shown,
        // and choosing 720 restarts the stream with r=hd.
        assertEquals(View.GONE, menu.findViewById(R.id.user_resolution_select_popup_1080).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.user_resolution_select_popup_360).getVisibility());

        menu.findViewById(R.id.user_resolution_select_popup_720).performClick();
        Apps.awaitPlaying(activity);
        assertNotNull(Apps.lastRequest("/live/jp002.m3u8?ch=jp002&r=hd&tag="));
        assertEquals(R.drawable.icon_hd_n, imageRes(R.id.resolution_select_btn));
    }

    @Test
    public void muteIsKeptAcrossChannelChanges() {
        activity.findViewById(R.id.custom_control_volum).performClick();
        // Mute sets the player volume to 0 and must survive channel up; a second click sets it to
        // 1 and shows the volume icon.
        assertEquals(0f, Apps.player(activity).getVolume(), 0);
        Apps.press(activity, KeyEvent.KEYCODE_PAGE_UP);
        Apps.awaitPlaying(activity);
        assertEquals(0f, Apps.player(activity).getVolume(), 0);
        assertEquals(R.drawable.mute_n, imageRes(R.id.custom_control_volum));

        activity.findViewById(R.id.custom_control_volum).performClick();
        assertEquals(1f, Apps.player(activity).getVolume(), 0);
        assertEquals(R.drawable.volume_n, imageRes(R.id.custom_control_volum));
    }

    @Test
    public void controllerShowsProgrammeNameAndNotice() {
        Apps.tune(activity, "5");
        // Waits for the programme name and for the notice picture to be fetched, after which the
        // guide view is shown; a left key down alone hides it.
        Apps.until(() -> text(R.id.willfon_channel_program_name_txt).length() > 0);
        Apps.until(() -> Apps.lastRequest("/img/notice.png") != null);
        View guide = activity.findViewById(R.id.channel_guide_imgview);
        assertEquals(View.VISIBLE, guide.getVisibility());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsSavesTheChannelAndExits() {
        Apps.tune(activity, "6");
        activity.onBackPressed();
        // The first back only warns by toast; the second, within two seconds, calls
        // System.exit(1).
        assertEquals("終了する場合は、もう一度 戻るボタンを押してください。", ShadowToast.getTextOfLatestToast());

        SecurityManager previous = System.getSecurityManager();
        // Allows every permission so that only the exit is stopped, turning System.exit into a
        // SecurityException whose text carries the status; the old manager is put back in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onBackPressed();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        VisionApplication app = (VisionApplication) RuntimeEnvironment.getApplication();
        // Before exiting, the app saves position 6 and the total of 14 channels.
        assertEquals(6, app.getCurrentChannelPosition());
        assertEquals(14, app.getTotalChannelCount());
    }

    @Test
    public void sourceErrorRestartsPlay() {
        Apps.tune(activity, "1");
        Apps.press(activity, KeyEvent.KEYCODE_1);
        Apps.press(activity, KeyEvent.KEYCODE_1);
        Apps.idleFor(3000);
        // Passes once channel 11's playlist has been asked for three times, as each restart after
        // a source error asks again.
        Apps.until(() -> Apps.server.requests().stream().filter(r -> r.startsWith("/live/jp011.m3u8")).count() >= 3);
    }

    @Test
    public void replyThatIsNoPlaylistShowsNoMediaSourcesAndReleasesThePlayer() {
        // A lone 9 tunes channel 9 after the entry delay; press and idleFor stand in for tune
        // here, since this stream never plays.
        Apps.press(activity, KeyEvent.KEYCODE_9);
        Apps.idleFor(3000);
        Apps.until(() -> "映像情報がありません。".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Apps.player(activity));
    }

    @Test
    public void stalledPlayheadWithBufferAheadIsMovedOn() {
        Apps.tune(activity, "8");
        // Waits until 17 s are buffered, then runs 8 s of clock in 1 s steps; the playhead must
        // end past 5 s.
        Apps.until(() -> Apps.player(activity).getBufferedPosition() == 17000);
        for (int i = 0; i < 8; i++) {
            Apps.idleFor(1000);
        }
        assertTrue(Apps.player(activity).getCurrentPosition() > 5000);
    }

    @Test
    public void typeButtonIsChannelUpAtZeroAndOpensTheEpgOnAChannel() {
        // At position 0 the type button acts as channel up; on a channel it opens the EPG and
        // finishes the player.
        activity.findViewById(R.id.willfon_type_btn).performClick();
        assertEquals(1, VisionApplication.CURRENT_CHANNEL_POSITION);
        Apps.awaitPlaying(activity);

        activity.findViewById(R.id.willfon_type_btn).performClick();
        assertEquals(EpgActivity_ver2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channel99AndUnavailableUrlsShowTheirNotices() {
        // Channel 99 shows its notice toast, and channel 12, whose URLs are unavailable, shows the
        // service message.
        Apps.tune(activity, "99");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("WILLチャンネルは"));
        Apps.tune(activity, "12");
        assertEquals("service is not available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveSwallowsMediaKeysAndBlocksTheSeekBar() {
        Apps.tune(activity, "1");
        // On live the play/pause key is swallowed, so the player keeps playWhenReady, and a touch
        // on the seek bar does not press it.
        Apps.press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(Apps.player(activity).getPlayWhenReady());

        Apps.idleFor(100);
        View bar = activity.findViewById(R.id.exo_progress);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        assertFalse(bar.isPressed());
    }

    @Test
    public void permissionGrantedPlaysAndDeniedCloses() {
        // Only requests made after this count are searched, so the jp000 request must come from
        // the grant restarting play at position 0.
        int before = Apps.server.requests().size();
        activity.onRequestPermissionsResult(0, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        Apps.awaitPlaying(activity);
        assertTrue(Apps.server.requests().subList(before, Apps.server.requests().size()).stream().anyMatch(r -> r.startsWith("/live/jp000.m3u8")));

        activity.onRequestPermissionsResult(0, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission to access storage was denied", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
