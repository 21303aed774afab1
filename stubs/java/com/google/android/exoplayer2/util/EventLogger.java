// Stand-in for ExoPlayer 2.9's EventLogger (the stand-in player reports no analytics events).
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class EventLogger {

    public EventLogger(MappingTrackSelector trackSelector) {
    }
}
