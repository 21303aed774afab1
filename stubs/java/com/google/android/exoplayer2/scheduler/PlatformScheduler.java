// Stand-in for ExoPlayer 2.9's PlatformScheduler (the stand-in DownloadService schedules nothing).
package com.google.android.exoplayer2.scheduler;

import android.content.Context;

public final class PlatformScheduler {

    public PlatformScheduler(Context context, int jobId) {
    }
}
