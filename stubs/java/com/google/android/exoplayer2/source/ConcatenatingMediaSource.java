// Stand-in for ExoPlayer 2.9's ConcatenatingMediaSource: getUri() gives the first source's Uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public final class ConcatenatingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public Uri getUri() {
        return mediaSources.length > 0 ? mediaSources[0].getUri() : null;
    }
}
