// Stand-in for ExoPlayer 2.9's StreamKey (downloads here are whole files, so there are none).
package com.google.android.exoplayer2.offline;

public final class StreamKey {
}
