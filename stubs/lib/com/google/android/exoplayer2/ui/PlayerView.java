// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ui.PlayerView: a focusable FrameLayout
// holding the children its layout gives it. It hands media keys to its player (play/pause, 15 s
// forward, 5 s back) and keeps the controller's visibility: shown on request, hidden 5 s later,
// each change told to the visibility listener. It draws no video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    private static final int CONTROLLER_TIMEOUT_MS = 5000;
    private static final long FAST_FORWARD_MS = 15000;
    private static final long REWIND_MS = 5000;

    private Player player;
    private boolean controllerVisible = false;
    private PlayerControlView.VisibilityListener visibilityListener;
    private final Runnable hideController = () -> setControllerVisible(false);

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /** Whether the controller shows by itself when playback stops: this one never does. */
    public void setControllerAutoShow(boolean controllerAutoShow) {
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void showController() {
        setControllerVisible(true);
        removeCallbacks(hideController);
        postDelayed(hideController, CONTROLLER_TIMEOUT_MS);
    }

    private void setControllerVisible(boolean visible) {
        if (controllerVisible == visible) return;
        controllerVisible = visible;
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // No key shows the controller here, unlike ExoPlayer's PlayerView, which shows it on key
        // events before handling them.
        return dispatchMediaKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /** Acts on a media key's down event; true for every media key it handles. */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean mediaKey = keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
        if (player == null || !mediaKey) return false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    // No upper clamp here, so the seek may pass the media's end; ExoPlayer stops a
                    // fast forward at the duration.
                    player.seekTo(player.getCurrentWindowIndex(), player.getCurrentPosition() + FAST_FORWARD_MS);
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    player.seekTo(player.getCurrentWindowIndex(), Math.max(0, player.getCurrentPosition() - REWIND_MS));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Each repeated down event toggles again here, while ExoPlayer acts on play
                    // and pause keys only at repeat count 0.
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                    break;
                default:
                    player.setPlayWhenReady(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY);
                    break;
            }
        }
        return true;
    }
}
