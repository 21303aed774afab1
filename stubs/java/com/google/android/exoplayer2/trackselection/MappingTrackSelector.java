// Stand-in for ExoPlayer 2.9's MappingTrackSelector. The stand-in player maps no tracks, so
// getCurrentMappedTrackInfo() is null.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector {

    public MappedTrackInfo getCurrentMappedTrackInfo() {
        return null;
    }

    public static final class MappedTrackInfo {

        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 2;

        private MappedTrackInfo() {
        }

        public int getTypeSupport(int trackType) {
            return RENDERER_SUPPORT_UNSUPPORTED_TRACKS;
        }
    }
}
