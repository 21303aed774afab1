// Stand-in for ExoPlayer 2.9's FilteringManifestParser (the stand-in player parses nothing).
package com.google.android.exoplayer2.offline;

import java.util.List;

public final class FilteringManifestParser<T> {

    public FilteringManifestParser(T parser, List<StreamKey> streamKeys) {
    }
}
