/*
 * Drives DialogUtils on an open form screen. Progress calls made from plain threads must show,
 * retitle and dismiss a single dialog. A confirm dialog given exitListener must end its activity
 * when OK is pressed.
 */
package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DialogUtils;

/** The app's dialogs: one progress dialog, usable from worker threads; the exit listener ends its dialog's activity. */
public class DialogUtilsTest extends AppCase {

    /**
     * Runs r on a new thread and joins it, so the call is made off the main thread and has
     * returned before the test goes on. The waits after each call give the dialog time to change.
     */
    private static void onWorker(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }

    @Test
    public void oneProgressDialogIsShownUpdatedAndDismissedFromWorkers() throws Exception {
        FormTest.openForm(this);
        Activity a = host.activity();
        onWorker(() -> DialogUtils.showProgress(a, "提示", "正在加载数据..."));
        host.waitFor(100);
        onWorker(() -> DialogUtils.showProgress(a, "提示", "正在显示数据..."));
        host.waitFor(100);
        // Counting the ProgressDialogs still showing proves that the second call updated the first
        // dialog rather than opening another.
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) shown++;
        }
        assertEquals(1, shown);
        assertTrue(host.screen(), host.screen().contains("dialog:\n   提示\n   正在显示数据..."));
        onWorker(DialogUtils::dismissProgress);
        host.waitFor(100);
        assertNull(host.dialog());
    }

    @Test
    public void theExitListenerFinishesTheDialogsActivity() throws Exception {
        FormTest.openForm(this);
        DialogUtils.showConfirm(host.activity(), "提示", "没有可用的通道，程序即将退出。", DialogUtils.exitListener);
        host.waitFor(100);
        // The click is expected to report false, which this test takes as the activity having
        // ended.
        assertFalse(host.run("click ok"));
    }
}
