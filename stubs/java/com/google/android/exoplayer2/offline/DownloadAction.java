// Stand-in for ExoPlayer 2.9's DownloadAction: download (or remove) the whole file at uri; data is
// the caller's label for it (UTF-8).
package com.google.android.exoplayer2.offline;

import android.net.Uri;

public final class DownloadAction {

    public final Uri uri;
    public final boolean isRemoveAction;
    public final byte[] data;

    public DownloadAction(Uri uri, boolean isRemoveAction, byte[] data) {
        this.uri = uri;
        this.isRemoveAction = isRemoveAction;
        this.data = data;
    }
}
