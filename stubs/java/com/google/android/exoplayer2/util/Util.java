// Stand-in for ExoPlayer 2.9's Util (the members the app calls).
package com.google.android.exoplayer2.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;

import java.nio.charset.StandardCharsets;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    public static String fromUtf8Bytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.9";
    }

    /** TYPE_HLS for an .m3u8 path (or override extension), else TYPE_OTHER. */
    public static int inferContentType(Uri uri, String overrideExtension) {
        String name = TextUtils.isEmpty(overrideExtension) ? uri.getPath() : "." + overrideExtension;
        return name != null && name.toLowerCase().endsWith(".m3u8") ? C.TYPE_HLS : C.TYPE_OTHER;
    }

    /** The stand-in player reads no media, so it never needs the storage permission. */
    public static boolean maybeRequestReadExternalStoragePermission(Activity activity, Uri... uris) {
        return false;
    }
}
