// Stand-in for ExoPlayer 2.9's DataSource (only its Factory type is used; the stand-in player
// reads no media).
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
