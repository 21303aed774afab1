// Stand-in for ExoPlayer 2.9's PlayerControlView (only its listener type; PlayerView has no controls).
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {

    private PlayerControlView() {
    }

    public interface VisibilityListener {

        void onVisibilityChange(int visibility);
    }
}
