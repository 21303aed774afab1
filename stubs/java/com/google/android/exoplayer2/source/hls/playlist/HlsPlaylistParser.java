// Stand-in for ExoPlayer 2.9's HlsPlaylistParser (the stand-in player parses nothing).
package com.google.android.exoplayer2.source.hls.playlist;

public final class HlsPlaylistParser {
}
