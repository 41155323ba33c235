// Stand-in for ExoPlayer's PlaybackControlView, written for this app.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Holds the app's own controller views (declared inside it in the layout). It starts hidden,
 * hides itself 5 s after the last show(), and while shown keeps the first SeekBar inside it in
 * step with the player.
 */
public class PlaybackControlView extends FrameLayout {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);

        /**
         * The channel callbacks are not part of ExoPlayer's VisibilityListener, which reports only
         * visibility changes.
         */
        void onChannelUp();

        void onChannelDown();
    }

    private static final int SHOW_TIMEOUT_MS = 5000;
    private static final int PROGRESS_INTERVAL_MS = 1000;
    private static final int FAST_FORWARD_MS = 15000;
    private static final int REWIND_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideAction = this::hide;
    private final Runnable progressAction = this::updateProgress;
    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;
    private SeekBar seekBar;

    public PlaybackControlView(Context context) {
        this(context, null);
    }

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setVisibility(GONE);
        // The controls come from the app's layout, whereas ExoPlayer's view inflates its own
        // buttons and seek bar.
        seekBar = findFirst(this, SeekBar.class);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser && player != null) {
                        // This seeks on every user progress step, whereas ExoPlayer's control
                        // seeks only once tracking stops.
                        player.seekTo(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
        }
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /** Shows the controller and (re)starts the auto-hide timer and the progress updates. */
    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(VISIBLE);
            }
        }
        handler.removeCallbacks(hideAction);
        handler.postDelayed(hideAction, SHOW_TIMEOUT_MS);
        updateProgress();
    }

    public void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(GONE);
            }
        }
        handler.removeCallbacks(hideAction);
        handler.removeCallbacks(progressAction);
    }

    /** Handles the media and channel keys (acting on ACTION_DOWN); returns whether the key is one of them. */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            // Channel keys are handled here, while media next and previous, which ExoPlayer's
            // control handles, return false.
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                break;
            default:
                return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            if (visibilityListener != null) {
                if (keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                    visibilityListener.onChannelUp();
                } else {
                    visibilityListener.onChannelDown();
                }
            }
        } else if (player != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    player.setPlayWhenReady(true);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    player.setPlayWhenReady(false);
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    player.seekTo(player.getCurrentPosition() + FAST_FORWARD_MS);
                    break;
                default:
                    player.seekTo(Math.max(0, player.getCurrentPosition() - REWIND_MS));
                    break;
            }
        }
        show();
        return true;
    }

    private void updateProgress() {
        handler.removeCallbacks(progressAction);
        if (getVisibility() != VISIBLE || player == null) {
            return;
        }
        if (seekBar != null) {
            long durationMs = player.getDuration();
            // The max is the duration in milliseconds cast to int, or 0 when unknown, unlike
            // ExoPlayer's bar, which uses a fixed scale of 1000 steps.
            seekBar.setMax(durationMs == C.TIME_UNSET ? 0 : (int) durationMs);
            seekBar.setProgress((int) player.getCurrentPosition());
        }
        handler.postDelayed(progressAction, PROGRESS_INTERVAL_MS);
    }

    /** Depth-first search for the first view of the given type, {@code root} included. */
    static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
