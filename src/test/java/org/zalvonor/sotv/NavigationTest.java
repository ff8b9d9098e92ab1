package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.zalvonor.sotv.Activity.MainActivity;

import backend.Backend;
import unnamed.NetworkChangeEvent;

/** Job 10: connectivity and USB broadcasts, D-pad moves between the tab bar, lists and buttons, back, low memory. */
public class NavigationTest extends AppCase {
    /** Counts the NetworkChangeEvents posted while registered. */
    public static class NetworkEvents {
        public int count;

        @Subscribe
        public void onEvent(NetworkChangeEvent e) {
            count++;
        }
    }

    /** Launched, the update offer put away and the media list loaded, no dialog open. */
    private void started() {
        host.launch();
        waitFor("是否下载", 20000);
        host.click("cancel");
        for (int i = 0; i < 100 && !(ShadowToast.showedToast("获取数据成功！") && host.dialog() == null); i++) {
            host.waitFor(100);
        }
        assertNull(host.dialog());
        host.waitFor(300); // the guide's delayed scroll
    }

    private boolean focusIn(String idName) {
        return host.view(idName).hasFocus();
    }

    private String focusedText() {
        View f = host.focused();
        return f instanceof TextView ? ((TextView) f).getText().toString() : String.valueOf(f);
    }

    @Test
    public void connectivityChangeRepostsAnEventAndAConnectedUsbStateEndsTheApp() {
        started();
        NetworkEvents events = new NetworkEvents();
        EventBus.getDefault().register(events);
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            host.waitFor(100);
            assertEquals(1, events.count);
        } finally {
            EventBus.getDefault().unregister(events);
        }

        Intent usb = new Intent("android.hardware.usb.action.USB_STATE");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(usb).putExtra("connected", false));
        host.waitFor(100);
        assertTrue(host.activity() instanceof MainActivity);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(usb).putExtra("connected", true));
        host.waitFor(100);
        assertNull("a connected USB state ends MainActivity", host.activity());
    }

    @Test
    public void dpadMovesBetweenTabBarListsAndButtonsAsDispatchKeyEventSays() {
        started();
        assertEquals("新唐人直播", focusedText());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);   // moveFocusDown: the tab bar into the channel list
        assertEquals("中国频道", focusedText());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);  // moveFocusRight: the first resolution button
        assertEquals("清晰", focusedText());
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);  // and the next one
        assertEquals("标准", focusedText());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);   // from the buttons to the guide
        assertTrue(focusIn("tvGuide"));
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);   // from the guide back to the list
        assertEquals("中国频道", focusedText());
        host.key(KeyEvent.KEYCODE_DPAD_UP);     // at the top of the list: releaseFocus, the tab bar
        assertEquals("新唐人直播", focusedText());

        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);  // along the bar: the next tab is selected and shown
        assertEquals("真相视频", focusedText());
        host.waitFor(200);
        assertTrue(host.view("list_menu").isShown());
        assertFalse(host.view("listXtrChannel").isShown());
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);   // requestDefaultFocus: the categories
        assertTrue(focusIn("list_menu"));
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);  // requestFirstVideoSelection
        host.waitFor(200);
        assertTrue(focusIn("list"));
        View border = (View) ((MainActivity) host.activity()).getOverlay();
        assertEquals("the focus border frames the video", 1f, border.getAlpha(), 0f);
    }

    @Test
    public void mediaTabsAreEmptyUntilTheMediaListIsLoaded() throws Exception {
        backend.stop(); // no path yet
        host.launch();
        waitFor("正在获取通道...", 1000);
        host.key(KeyEvent.KEYCODE_BACK);        // the user puts the progress away
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("真相视频", focusedText());
        assertFalse(host.screen().contains("专题"));
        backend = Backend.start(); // the search's next pass finds the paths
        waitFor("获取数据成功！", 20000);
        assertFalse(host.screen().contains("专题"));
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);  // selected again, now with the data
        waitFor("专题", 2000);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        started();
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次返回键退出程序！", ShadowToast.getTextOfLatestToast());
        assertTrue(host.activity() instanceof MainActivity);
        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(host.activity());
    }

    @Test
    public void lowMemoryClearsTheImageCache() {
        started();
        MainActivity a = (MainActivity) host.activity();
        BitmapPool pool = Glide.get(a).getBitmapPool();
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pool.put(b);
        assertSame("the pool keeps a bitmap", b, pool.getDirty(8, 8, Bitmap.Config.ARGB_8888));

        b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pool.put(b);
        a.onLowMemory();
        assertNotSame(b, pool.getDirty(8, 8, Bitmap.Config.ARGB_8888));

        b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pool.put(b);
        a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN); // cleared, not only trimmed to half
        assertNotSame(b, pool.getDirty(8, 8, Bitmap.Config.ARGB_8888));
        assertSame(a, host.activity());
    }
}
