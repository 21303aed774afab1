// Stand-in for ExoPlayer 2.9's MediaCodecUtil: only the exception the app inspects.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {
    }
}
