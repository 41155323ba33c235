/*
 * Checks the launcher path under Robolectric. A successful start must leave behind the lineup and
 * resource files and make a first live request. A failed resource download must close
 * SplashActivity without starting anything. NetworkChangeReceiver must be registered in the
 * manifest for connectivity changes. Each test runs after Apps.reset and ends with Apps.finish.
 */
package com.calronix.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;

import com.calronix.vision.utils.NetworkChangeReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Apps.reset();
    }

    @After
    public void tearDown() {
        Apps.finish();
    }

    @Test
    public void launcherLoadsLineupAndResourcesThenPlaysPositionZero() {
        PlayerActivity player = Apps.start();

        assertEquals(14, VisionApplication.channelInfos.size());
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, "1|ch1.png").isFile());
        assertTrue(new File(files, "99|ch99.png").isFile());
        assertTrue(new File(files, "guide3.png").isFile());
        // The prefix is 35 characters long, so a length above 40 means at least six characters
        // follow tag=.
        assertTrue(Apps.lastRequest("/live/jp000.m3u8?ch=jp000&r=sd&tag=").length() > 40);
        assertEquals("000", ((android.widget.TextView) player.findViewById(R.id.willfon_channel_txt)).getText().toString());
    }

    @Test
    public void failedDownloadClosesTheLauncher() throws Exception {
        Path data = Files.createTempDirectory("stub-data");
        // Files.walk yields the root first and each directory before its contents, and copying a
        // directory creates an empty one. So every file lands in a folder that already exists, and
        // the root resolves to the temp directory itself.
        try (Stream<Path> files = Files.walk(Path.of("stubs/server/data"))) {
            for (Path source : (Iterable<Path>) files::iterator) {
                Files.copy(source, data.resolve(Path.of("stubs/server/data").relativize(source).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // One channel icon is removed, so the server cannot serve every resource the launcher
        // downloads.
        Files.delete(data.resolve("img/ch7.png"));
        // The property is set only around StubServer.start and is cleared before anything else
        // runs.
        System.setProperty("stub.data", data.toString());
        StubServer broken = StubServer.start(0);
        System.clearProperty("stub.data");
        try {
            Apps.pointAt(broken.port());
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            Apps.until(() -> splash.get().isFinishing());
            assertEquals("Fail to resource download.", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
        } finally {
            broken.stop();
        }
    }

    @Test
    public void networkChangeReceiverIsRegisteredForConnectivityChanges() {
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(new Intent(ConnectivityManager.CONNECTIVITY_ACTION), 0);
        // Only the first receiver resolved for CONNECTIVITY_ACTION is checked.
        assertEquals(NetworkChangeReceiver.class.getName(), receivers.get(0).activityInfo.name);
    }
}
