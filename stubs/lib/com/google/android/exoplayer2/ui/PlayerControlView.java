// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ui.PlayerControlView: only its
// visibility listener (PlayerView keeps the controller's visibility itself).
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {

    private PlayerControlView() {
    }

    public interface VisibilityListener {
        /** visibility: View.VISIBLE or View.GONE. */
        void onVisibilityChange(int visibility);
    }
}
