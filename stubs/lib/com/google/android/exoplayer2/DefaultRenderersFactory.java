// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.DefaultRenderersFactory. The stand-in
// player renders nothing, so the factory keeps nothing and only lets the players be built with it.
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {

    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;

    /** drmSessionManager: no DRM here, callers pass null. */
    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
    }
}
