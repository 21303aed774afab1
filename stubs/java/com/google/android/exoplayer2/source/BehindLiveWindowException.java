// Stand-in for ExoPlayer 2.9's BehindLiveWindowException.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
