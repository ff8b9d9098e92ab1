/*
 * Walks the live tab with D-pad keys as on a TV. It checks the focused channel's source buttons
 * and guide, the guide scrolled to the current hour, the player's program lines and progress bar,
 * the double BACK, and a saved channel no longer listed. Expected programs come from
 * stubs/backend-data/channels.txt through programs(). startAndCloseUpdateOffer and waitForPlaying
 * are shared with LivePathSwitchTest and are called in that order before the player is checked.
 */
package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Layout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.zalvonor.sotv.Activity.MainActivity;
import org.zalvonor.sotv.Activity.XtrZb1PlayerActivity;

import unnamed.Preferences;

/** Job 2: the live tab and its player. */
public class LiveTest extends AppCase {

    @Test
    public void channelShowsItsButtonsAndGuideAndItsPlayerPlaysUntilBackTwice() throws Exception {
        startAndCloseUpdateOffer(this);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN); // from the tab bar into the list: 中国频道
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Two more DOWN presses reach 美东频道; the star marks the focused item.
        assertTrue(host.screen(), host.screen().contains("*美东频道"));
        // 美东频道 has the 标准 and 极速 sources only.
        assertEquals(View.GONE, host.view("btnQx1").getVisibility());
        assertEquals(View.VISIBLE, host.view("btnBz1").getVisibility());
        assertEquals(View.VISIBLE, host.view("btnJs1").getVisibility());

        // Its guide, laid out whole and scrolled so that the current hour's line is in view.
        List<String> programs = programs("美东频道");
        TextView guide = (TextView) host.view("tvGuide");
        assertEquals(String.join("\n", programs), guide.getText().toString());
        // The wait lets the scroll toward the current hour begin before its end point is computed.
        host.waitFor(500);
        ScrollView scroll = (ScrollView) host.view("svGuide");
        scroll.computeScroll(); // where the smooth scroll ends (no frames are drawn here)
        // The line to show is the first that does not sort before "HH:00", capped at the last
        // line. For example, at 14:20 the loop stops on "14:00 …", because it sorts after "14:00".
        String hour = new SimpleDateFormat("HH:00").format(new Date());
        int line = 0;
        while (line < programs.size() - 1 && programs.get(line).compareTo(hour) < 0) line++;
        Layout layout = guide.getLayout();
        // Line bounds include the text view's top padding so they can be compared with the scroll
        // view's offset.
        int top = guide.getTotalPaddingTop() + layout.getLineTop(line);
        int bottom = guide.getTotalPaddingTop() + layout.getLineBottom(line);
        // The text view must be tall enough for every line, so scrolling alone decides which lines
        // are visible.
        assertTrue("guide cut off: " + guide.getHeight(), layout.getHeight() <= guide.getHeight());
        assertTrue("line " + line + " not in view at " + scroll.getScrollY(),
                top >= scroll.getScrollY() && bottom <= scroll.getScrollY() + scroll.getHeight());

        host.key(KeyEvent.KEYCODE_DPAD_CENTER); // the channel: focus goes to its default 极速
        assertTrue(host.screen(), host.screen().contains("*极速"));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        String screen = waitForPlaying(this, 15000);

        // The current and the next program of its schedule (today's, then tomorrow's first).
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        // Tomorrow's first program is today's first, so it is appended. current becomes the last
        // program that starts at or before now, capped at the second to last, so current + 1
        // always exists. For example, with 00:00, 08:00 and 20:00 at 09:15, current is 08:00 and
        // next is 20:00.
        programs.add(programs.get(0));
        int current = 0;
        while (current < programs.size() - 2 && programs.get(current + 1).substring(0, 5).compareTo(now) <= 0) current++;
        String[] cur = programs.get(current).split(" ", 2);
        String[] next = programs.get(current + 1).split(" ", 2);
        assertTrue(screen, screen.contains("美东频道\n"));
        // The player joins time and title with two spaces, while the guide uses one.
        assertTrue(screen, screen.contains(cur[0] + "  " + cur[1] + "\n"));
        assertTrue(screen, screen.contains("下一节目：" + next[0] + "  " + next[1] + "\n"));
        long start = minutes(cur[0]);
        // A next program at 00:00 is tomorrow's, so its start counts as 1440 minutes.
        long end = next[0].equals("00:00") ? 24 * 60 : minutes(next[0]);
        java.util.Calendar c = java.util.Calendar.getInstance();
        long second = c.get(java.util.Calendar.HOUR_OF_DAY) * 3600 + c.get(java.util.Calendar.MINUTE) * 60 + c.get(java.util.Calendar.SECOND);
        // The test expects progress in thousandths of the program's length. For example, an 08:00
        // to 20:00 program at 14:00:00 gives (50400 - 28800) * 1000 / 43200 = 500. The margin of 5
        // covers the time between the two readings.
        long expected = (second - start * 60) * 1000 / ((end - start) * 60);
        int progress = ((SeekBar) host.view("videoProgress")).getProgress();
        assertTrue(progress + " vs " + expected, Math.abs(progress - expected) <= 5);

        // The first BACK only shows a warning toast and stays in the player; the second BACK
        // returns to MainActivity.
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.activity() instanceof XtrZb1PlayerActivity);
        assertTrue(host.screen().contains("toast: 再按一次返回键退出播放窗口！"));
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue(host.activity() instanceof MainActivity);
    }

    @Test
    public void aSavedChannelNoLongerListedLeavesTheListAtItsStart() {
        // A saved channel that is not listed must not move focus, so the first DOWN lands on the
        // first channel.
        Preferences.putString("TvChannel", "已停播频道");
        startAndCloseUpdateOffer(this);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(host.screen(), host.screen().contains("*中国频道"));
    }

    /** Launches the app, waits for the guide and the update offer, and declines it. */
    static void startAndCloseUpdateOffer(AppCase c) {
        c.host.launch();
        // The guide's first line shows the lists have loaded. The update offer is awaited
        // separately and then declined.
        c.waitFor("00:00 新闻联播", 20000);
        c.waitFor("是否下载", 20000);
        c.host.click("cancel");
        c.host.waitFor(300);
    }

    /** Waits until the live player shows its first frame (its shutter goes once it is ready). */
    static String waitForPlaying(AppCase c, long ms) {
        long end = System.currentTimeMillis() + ms;
        // Playing means the player activity is on top and both the shutter and the loading bar are
        // gone. The extra 300 ms lets the program lines settle before the screen is captured.
        while (!(c.host.activity() instanceof XtrZb1PlayerActivity && c.host.view("shutter").getVisibility() == View.GONE
                && c.host.view("loadingProgressBar").getVisibility() == View.GONE)) {
            assertTrue("not playing\n" + c.host.screen(), System.currentTimeMillis() < end);
            c.host.waitFor(100);
        }
        c.host.waitFor(300);
        return c.host.screen();
    }

    /** The lines "HH:mm title" of a channel in the backend's data. */
    static List<String> programs(String channel) throws Exception {
        List<String> out = new ArrayList<>();
        boolean in = false;
        for (String l : Files.readAllLines(new File("stubs/backend-data/channels.txt").toPath(), StandardCharsets.UTF_8)) {
            // A header "== <channel> <key>" turns collection on only for the named channel. The
            // trailing space keeps a name from matching a longer name that starts with it, and
            // blank lines are skipped.
            if (l.startsWith("==")) in = l.substring(2).trim().startsWith(channel + " ");
            else if (in && !l.trim().isEmpty()) out.add(l.trim());
        }
        return out;
    }

    private static long minutes(String hhmm) {
        // Converts "HH:mm" into minutes after midnight; for example, "20:30" gives 1230.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }
}
