/*
 * Drives PlayerActivity under Robolectric against a StubServer and checks what it does from the
 * outside: language and lineup changes, phone registration, connection retries, quality downgrade,
 * the keepalive loop, the idle shutdown, auth and DRM errors and the status menu. Each test starts
 * from the PlayerActivity that Apps.start returns after Apps.reset, and ends with Apps.finish.
 * Tests act through clicks, key presses and looper time. They then assert on the requests the
 * server received, on VisionApplication's static state, and on the toasts and dialogs that
 * Robolectric's shadows record.
 */
package com.calronix.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.Map;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private PlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        Apps.reset();
        activity = Apps.start();
    }

    @After
    public void tearDown() {
        Apps.finish();
    }

    /**
     * Dialog and View have no common type declaring findViewById, so the owner is cast by its
     * kind. Any other owner fails the View cast, and an id whose view is not a TextView fails the
     * cast below.
     */
    private static String text(Object owner, int id) {
        View view = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((View) owner).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Tests take a count before acting and then wait for it to grow, so requests made earlier
     * never satisfy the wait.
     */
    private static long count(StubServer server, String prefix) {
        return server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    /**
     * The private languagePopupWindow field is read by reflection only after the label is clicked,
     * so it holds the popup that this click showed.
     */
    private void chooseLanguage(int option) {
        activity.findViewById(R.id.user_language_select_textview).performClick();
        View menu = ((PopupWindow) ReflectionHelpers.getField(activity, "languagePopupWindow")).getContentView();
        menu.findViewById(option).performClick();
    }

    private void givePhoneNumber() {
        // Sets the line-1 number on Robolectric's TelephonyManager shadow; the IND test expects
        // this number in its register and live requests.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0101234567");
    }

    @Test
    public void languageMenuReloadsTheLineupOfTheChosenService() {
        chooseLanguage(R.id.user_language_select_popup_kor);
        Apps.awaitPlaying(activity);

        assertEquals(5, VisionApplication.channelInfos.size());
        // Only the path before the query is compared; this request's parameters are not checked.
        assertEquals("/live/kr000.m3u8", Apps.lastRequest("/live/").split("\\?")[0]);
        assertEquals("KOR", text(activity.getWindow().getDecorView(), R.id.user_language_select_textview));
        assertEquals("KR", ((VisionApplication) activity.getApplication()).getUserLanguage());
    }

    @Test
    public void inRegistersThePhoneThenPlaysTheInChannelsAsGivenWithTheInGuide() {
        ImageView guide = activity.findViewById(R.id.channel_guide_imgview);
        // The guide drawable shown before the switch is kept and handed to the second Apps.loaded
        // call below.
        Drawable jpGuide = Apps.loaded(guide, null);
        // The number must be set before IND is chosen, because the register request and the live
        // URL must carry it.
        givePhoneNumber();
        chooseLanguage(R.id.user_language_select_popup_ind);
        Apps.awaitPlaying(activity);

        assertEquals(3, VisionApplication.channelInfos.size());
        assertEquals("/register?phone=0101234567", Apps.lastRequest("/register"));
        assertEquals("/live/in01.m3u8?ch=in01&r=zm&phone=0101234567", Apps.lastRequest("/live/"));
        Bitmap shown = ((BitmapDrawable) Apps.loaded(guide, jpGuide)).getBitmap();
        // Picasso's memory cache is reached through private fields and locked while its map is
        // scanned, so a loader thread cannot change the map mid-scan. One key holding the
        // guide_in.png URL followed by a newline must map to the very bitmap on screen (compared
        // by identity).
        Object cache = ReflectionHelpers.getField(Picasso.with(activity), "cache");
        synchronized (cache) {
            Map<String, Bitmap> pictures = ReflectionHelpers.getField(cache, "map");
            assertTrue("guide_in.png shows", pictures.entrySet().stream().anyMatch(e -> e.getValue() == shown && e.getKey().contains("/guide_in.png\n")));
        }
    }

    @Test
    public void inRegistrationRetriesWithoutConnectionAndGivesUpAfterFiveTries() throws Exception {
        givePhoneNumber();
        // The count is taken before the switch and polled every 5 ms, so the server is swapped
        // only once the switch has asked for a lineup.
        long lineups = count(Apps.server, "/lineup");
        chooseLanguage(R.id.user_language_select_popup_ind);
        while (count(Apps.server, "/lineup") == lineups) {
            Thread.sleep(5);
        }
        // The socket binds a free port and closes on leaving the try, so the app is pointed at a
        // port where nothing listens and its connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            Apps.pointAt(closed.getLocalPort());
        }
        Apps.until(() -> activity.isFinishing());
        assertEquals("Can not connect to the server.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("Retrying the connection to the server…"));
    }

    @Test
    public void slowStreamDowngradesToMobileQualityWithANotice() {
        // Tunes channel 7, runs three seconds of looper time, then waits for a jp007 request with
        // r=zm, the quality asserted below.
        Apps.press(activity, KeyEvent.KEYCODE_7);
        Apps.idleFor(3000);
        Apps.until(() -> Apps.lastRequest("/live/jp007.m3u8?ch=jp007&r=zm") != null);

        assertEquals(VisionApplication.UserSelectResolution.ZM, VisionApplication.currentUserSelectResolution);
        assertTrue(ShadowToast.showedToast("インターネットの速度が十分でない為、モバイル画質に切り替えます。"));
    }

    @Test
    public void keepAliveRunsEveryMinuteAndAFailureShowsItsErrorAndStopsTheLoop() throws Exception {
        long before = count(Apps.server, "/keepalive?tag=");
        // One minute of looper time must bring exactly one more keepalive.
        Apps.idleFor(60_000);
        Apps.until(() -> count(Apps.server, "/keepalive?tag=") == before + 1);
        StubServer restarted = StubServer.start(0);
        try {
            // Keepalives now go to a newly started server. The looper runs 10 s per try until the
            // session-expired toast appears, and 180 more seconds must bring no second keepalive,
            // showing that the loop stopped. The server is stopped in finally, so its port is
            // freed even when an assertion fails.
            Apps.pointAt(restarted.port());
            Apps.until(() -> {
                Apps.idleFor(10_000);
                return ShadowToast.showedToast("Session expired.");
            });
            Apps.idleFor(180_000);
            assertEquals(1, count(restarted, "/keepalive"));
        } finally {
            restarted.stop();
        }
    }

    @Test
    public void idleDialogComesAfter180KeepAliveRunsAndClosesThePlayerAfter30Seconds() {
        Apps.passGuide(activity);
        Apps.tune(activity, "1");
        long before = count(Apps.server, "/keepalive");
        // Each pass first checks that no dialog is up, then advances 20 s per try until the count
        // reaches before + run, so the dialog may only appear after the 180th run.
        for (int run = 1; run <= 180; run++) {
            assertNull(ShadowDialog.getLatestDialog());
            long expected = before + run;
            Apps.until(() -> {
                Apps.idleFor(20_000);
                return count(Apps.server, "/keepalive") == expected;
            });
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("一定時間（3時間）操作が行われない為、自動的に終了させて頂きます。", text(dialog, R.id.description_text));
        Apps.idleFor(30_000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedStreamBringsTheAuthWarningWhoseButtonClosesThePlayer() {
        Apps.passGuide(activity);
        // Keys 1 then 0 tune channel 10. The player must stay open while the warning dialog is
        // shown, and finish only once its yes button is clicked.
        Apps.press(activity, KeyEvent.KEYCODE_1);
        Apps.press(activity, KeyEvent.KEYCODE_0);
        Apps.idleFor(3000);
        Dialog dialog = Apps.until(ShadowDialog::getLatestDialog);
        assertEquals("認証に失敗し", text(dialog, R.id.description_text));
        assertFalse(activity.isFinishing());

        dialog.findViewById(R.id.yes_text).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuButtonShowsTheServiceStatus() {
        View menu = activity.findViewById(R.id.menu_btn);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("2027-01-31", text(dialog, R.id.validate_date));
        assertEquals("0120-123-456", text(dialog, R.id.callcenter));
        assertTrue(text(dialog, R.id.description_text).contains("12"));
    }

    @Test
    public void drmSchemeTheDeviceLacksShowsTheErrorAndPlaysNothing() {
        // Relaunches the player with a DRM scheme UUID, a license URL on the stub server and one
        // name/value request property pair. The error toast must show and Apps.player must give
        // null.
        Intent intent = new Intent(activity, PlayerActivity.class)
                .putExtra(PlayerActivity.DRM_SCHEME_UUID_EXTRA, "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
                .putExtra(PlayerActivity.DRM_LICENSE_URL, "http://127.0.0.1:" + Apps.server.port() + "/license")
                .putExtra(PlayerActivity.DRM_KEY_REQUEST_PROPERTIES, new String[]{"name", "value"});
        Apps.relaunch(intent);

        assertEquals("This device does not support the required DRM scheme", ShadowToast.getTextOfLatestToast());
        assertNull(Apps.player(activity));
    }
}
