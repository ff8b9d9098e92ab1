// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.C: the constants the players use.
package com.google.android.exoplayer2;

public final class C {

    /** No window index. */
    public static final int INDEX_UNSET = -1;

    /** No time or position. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
