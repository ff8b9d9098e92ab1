package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.zalvonor.sotv.Activity.MainActivity;

import unnamed.FocusBorder;

public class StartTest extends AppCase {
    @Test
    public void startShowsTabsWithTheFocusBorderThePathFoundAndTheLiveGuide() {
        host.launch();
        String screen = waitFor("00:00 新闻联播", 20000);
        for (String tab : new String[]{"新唐人直播", "真相视频", "真相音频", "三退保平安", "我要三退", "程序简介"}) {
            assertTrue(tab, screen.contains(tab));
        }
        // The search skipped the dead first candidate; the status names the path in use.
        assertEquals(Toast.LENGTH_SHORT, durationOf("...使用通道00002加载数据，请稍候..."));
        waitFor("获取数据成功！", 10000); // the media list
        assertEquals(Toast.LENGTH_LONG, durationOf("获取数据成功！"));
        assertTrue(MainActivity.videoItems.size() > 0 && MainActivity.audioItems.size() > 0);

        waitFor("是否下载", 10000); // the update offer comes last
        host.click("cancel");
        host.waitFor(200);
        View tab = host.focused();
        assertEquals("新唐人直播", ((TextView) tab).getText().toString());
        View border = (View) ((MainActivity) host.activity()).getOverlay();
        assertTrue(((FocusBorder) border).isVisible() && border.getAlpha() == 1f);
        Rect tabRect = new Rect();
        tab.getGlobalVisibleRect(tabRect);
        int[] at = new int[2];
        border.getLocationInWindow(at);
        Rect frame = new Rect(at[0], at[1], at[0] + border.getWidth(), at[1] + border.getHeight());
        assertTrue("the border frames the focused tab: " + frame + " " + tabRect,
                frame.contains(tabRect) && frame.width() < tabRect.width() + 60 && frame.height() < tabRect.height() + 60);
    }

    private static int durationOf(String text) {
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (text.equals(ReflectionHelpers.getField(shadowOf(toast), "text"))) {
                return toast.getDuration();
            }
        }
        throw new AssertionError("no toast: " + text);
    }

    @Test
    public void withNoLivePathTheAppSaysSoAndLeaves() {
        backend.stop();
        host.launch();
        waitFor("没有找到可用通道！程序将退出。", 20000); // after the search's four passes
        host.click("ok");
        host.waitFor(100);
        assertNull(host.activity());
    }
}
