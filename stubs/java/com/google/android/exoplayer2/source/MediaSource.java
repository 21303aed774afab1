// Stand-in for ExoPlayer 2.9's MediaSource. getUri() (not in ExoPlayer's API) gives the media Uri
// the source was made for.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    Uri getUri();
}
