// Stand-in for ExoPlayer 2.9's TrackSelection (only its Factory type is used).
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
