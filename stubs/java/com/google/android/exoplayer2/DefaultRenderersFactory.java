// Stand-in for ExoPlayer 2.9's DefaultRenderersFactory: the stand-in player renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    public @interface ExtensionRendererMode {
    }

    public static final int EXTENSION_RENDERER_MODE_OFF = 0;

    public DefaultRenderersFactory(Context context, @ExtensionRendererMode int extensionRendererMode) {
    }
}
