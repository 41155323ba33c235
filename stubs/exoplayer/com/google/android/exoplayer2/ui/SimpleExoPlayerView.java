// Stand-in for ExoPlayer's SimpleExoPlayerView, written for this app.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** Draws no video; it hands the player to the PlaybackControlView declared inside it. */
public class SimpleExoPlayerView extends FrameLayout {
    private PlaybackControlView controller;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        controller = PlaybackControlView.findFirst(this, PlaybackControlView.class);
    }

    public PlaybackControlView getController() {
        return controller;
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    /** Gives the controller the player and shows it. */
    public void setPlayer(SimpleExoPlayer player) {
        controller.setPlayer(player);
        controller.show();
    }

    public void showController() {
        controller.show();
    }

    public void hideController() {
        controller.hide();
    }

    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        return controller.dispatchMediaKeyEvent(event);
    }
}
