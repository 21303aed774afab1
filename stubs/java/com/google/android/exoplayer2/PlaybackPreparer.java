// Stand-in for ExoPlayer 2.9's PlaybackPreparer.
package com.google.android.exoplayer2;

public interface PlaybackPreparer {

    void preparePlayback();
}
