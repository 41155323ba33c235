package com.calronix.vision;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import stub.StubServer;

/**
 * Test helper: the stub server, the app started from its launcher against it, and Robolectric's
 * main looper run while the app's network work goes on in real threads.
 */
final class Apps {

    static StubServer server;
    static ActivityController<PlayerActivity> playerController;
    private static final List<PlayerActivity> players = new ArrayList<>();

    /**
     * Starts the stub server once, points the app's server_url setting at it and resets the
     * statics a new process starts with.
     */
    static void reset() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        pointAt(server.port());
        VisionApplication.CURRENT_CHANNEL_POSITION = 0;
        VisionApplication.CURRENT_TIME_POSITION = 0;
        VisionApplication.CURRENT_VOLUME = 0;
        VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.SD;
    }

    /**
     * Releases the players the test opened, so that none of them loads on into the next test.
     */
    static void finish() {
        for (PlayerActivity activity : players) {
            if (player(activity) != null) {
                player(activity).release();
            }
        }
        players.clear();
    }

    static void pointAt(int port) {
        RuntimeEnvironment.getApplication().getSharedPreferences(VisionApplication.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://127.0.0.1:" + port).commit();
    }

    /**
     * Runs the launcher until it opens the player, then the player until its stream plays.
     */
    static PlayerActivity start() {
        PlayerActivity activity = launch();
        awaitPlaying(activity);
        return activity;
    }

    /**
     * Runs the launcher until it opens the player, and opens it.
     */
    static PlayerActivity launch() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = until(() -> shadowOf(splash.get()).getNextStartedActivity());
        return show(next);
    }

    /**
     * Opens an activity the app started, and for the player waits until its stream plays.
     */
    static <T extends android.app.Activity> T open(Intent intent) {
        T activity = show(intent);
        if (activity instanceof PlayerActivity) {
            awaitPlaying((PlayerActivity) activity);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static <T extends android.app.Activity> T show(Intent intent) {
        Class<T> type;
        try {
            type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        if (controller.get() instanceof PlayerActivity) {
            playerController = (ActivityController<PlayerActivity>) controller;
            players.add(playerController.get());
        }
        return controller.get();
    }

    /**
     * Hands an intent the app started for the player to the running player, as singleTop does.
     */
    static PlayerActivity relaunch(Intent intent) {
        playerController.pause().newIntent(intent).resume();
        return playerController.get();
    }

    /**
     * Steps through the guide pages of position 0 with channel up, until channel keys change channel.
     */
    static void passGuide(PlayerActivity activity) {
        while (activity.guidesReadGuideCnt > 0) {
            press(activity, KeyEvent.KEYCODE_PAGE_UP);
        }
        press(activity, KeyEvent.KEYCODE_PAGE_UP);
        awaitPlaying(activity);
    }

    /**
     * Enters a channel number with the digit keys and waits for its stream to play.
     */
    static void tune(PlayerActivity activity, String number) {
        for (char digit : number.toCharArray()) {
            press(activity, KeyEvent.KEYCODE_0 + digit - '0');
        }
        idleFor(3000);
        awaitPlaying(activity);
    }

    static SimpleExoPlayer player(PlayerActivity activity) {
        return ReflectionHelpers.getField(activity, "player");
    }

    static void awaitPlaying(PlayerActivity activity) {
        until(() -> player(activity) != null && player(activity).getPlaybackState() == SimpleExoPlayer.STATE_READY);
    }

    /**
     * Presses and releases a key of the remote.
     */
    static void press(PlayerActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /**
     * Runs the clock until Picasso has put a picture other than the given one into the view.
     */
    static Drawable loaded(ImageView view, Drawable other) {
        return until(() -> {
            idleFor(250);
            Drawable shown = view.getDrawable();
            return shown != other && shown.getClass().getSimpleName().equals("PicassoDrawable") ? shown : null;
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition gives a value other than null or false, for up to
     * 15 s of real time.
     */
    static <T> T until(Supplier<T> condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The last request the stub server got whose path and query start with the prefix.
     */
    static String lastRequest(String prefix) {
        String found = null;
        for (String request : server.requests()) {
            if (request.startsWith(prefix)) {
                found = request;
            }
        }
        return found;
    }
}
