package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalvonor.sotv.Activity.MainActivity;

import unnamed.ChannelManager;

/** The player's retries and giving up, on the media list's broken entries (3 usable paths). */
public class MediaPlayerTest extends MediaCase {
    private static final String GIVE_UP = "当前节目暂时不能正常播放";

    /** Opens the video at offset (0 示例访谈, 1 已下线, 2 失效) in the category 访谈. */
    private void playInterview(int offset) {
        openTab(1);
        waitFor("示例访谈（失效）", 5000);
        for (int i = 0; i < 3; i++) host.key(KeyEvent.KEYCODE_DPAD_DOWN);  // categories: 专题, 纪录片, 访谈
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);                                // 示例访谈
        for (int i = 0; i < offset; i++) host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(3, ChannelManager.getInstance().getPathCount());
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(GIVE_UP, 15000);
    }

    private long dialogsShowing() {
        return ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count();
    }

    @Test
    public void aDeadPathFailsOnTwoPathsThenGivesUpAndOkLeaves() {
        playInterview(2);
        // The first failure drops its path and switches to the next; the second gives up.
        assertEquals(2, ChannelManager.getInstance().getPathCount());
        String next = ChannelManager.getInstance().getPath(false, false).getIndexText();
        assertTrue(ShadowToast.showedToast("...切换至通道" + next + "播放，请稍候..."));
        host.click("ok");
        host.waitFor(500);
        assertTrue(host.activity() instanceof MainActivity);
    }

    @Test
    public void anUnplayableFileIsRetriedOnceOnEachPathThenPlaybackStops() {
        playInterview(1);
        assertTrue(ShadowToast.showedToast("正在做第1次加载努力，请稍候..."));
        assertEquals(2, ChannelManager.getInstance().getPathCount());
        int toasts = ShadowToast.shownToastCount();
        host.waitFor(2000);
        // Given up: no more loads, retry notices or dialogs.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, dialogsShowing());
    }
}
