/*
 * Base class for media tab tests, run in native graphics mode. openTab launches the app, declines
 * the update offer, waits for the data toast and then presses RIGHT to move along the tab bar.
 * waitUntil polls a condition every 100 ms and fails with the screen attached when time runs out,
 * and waitUntilPlaying uses it to wait for the media player.
 */
package org.zalvonor.sotv;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.annotation.GraphicsMode;
import org.zalvonor.sotv.Activity.MediaPlayerActivity;

/** The media tabs and their player, reached from the tab bar as on a TV. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MediaCase extends AppCase {

    /** Starts the app, declines the update and moves right along the tab bar once the media list is in. */
    protected void openTab(int rightPresses) {
        host.launch();
        waitFor("是否下载", 20000);
        host.click("cancel");
        host.waitFor(300);
        // The RIGHT presses wait for the data toast, so they move along a tab bar that has its
        // lists.
        waitFor("获取数据成功", 20000);
        for (int i = 0; i < rightPresses; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    protected void waitUntil(String what, long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue(what + "\n" + host.screen(), System.currentTimeMillis() < end);
            host.waitFor(100);
        }
    }

    /** Waits for the player to reach STATE_READY: its shutter goes away. */
    protected void waitUntilPlaying() {
        // Reads the shutter through the current activity's own findViewById, so it checks only a
        // MediaPlayerActivity.
        waitUntil("playing", 15000, () -> host.activity() instanceof MediaPlayerActivity
                && host.activity().findViewById(R.id.shutter).getVisibility() == View.GONE);
    }
}
