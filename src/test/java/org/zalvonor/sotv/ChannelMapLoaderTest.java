/*
 * Checks ChannelMapLoader against the backend: the guide map for all channels or for one, a
 * channel's schedule, and the play path of a source. It also checks that each call falls back to
 * an empty map, null or an empty string when the path is dead, the URL is empty or the answer is
 * no guide. Expected values come from stubs/backend-data/channels.txt, read here and through
 * LiveTest.programs, so the test follows that data file.
 */
package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.zalvonor.sotv.Activity.MainActivity;
import org.zalvonor.sotv.Data.ProgramItem;
import org.zalvonor.sotv.Data.ProgramList;

import unnamed.AppUtils;
import unnamed.ChannelMapLoader;

/** ChannelMapLoader against the backend: guide, schedule and play path, and what it gives on failure. */
public class ChannelMapLoaderTest extends AppCase {
    private String live;
    private String dead;

    @Before
    public void paths() {
        // The server base is decoded from MainActivity.channelKey. The test expects mirror2 under
        // it to answer and mirror1 to fail.
        String server = AppUtils.decodeText(MainActivity.channelKey);
        live = server + "/mirror2";
        dead = server + "/mirror1";
    }

    @Test
    public void guideMapsEachChannelKeyToItsLinesOrIsEmpty() throws Exception {
        String key = guideKey("中国频道");
        HashMap<String, String> all = ChannelMapLoader.load(live, "");
        // The whole guide must hold eight keys, and each value must be that channel's program
        // lines joined by newlines.
        assertEquals(8, all.size());
        assertEquals(String.join("\n", LiveTest.programs("中国频道")), all.get(key));
        // A lower-cased key still finds the entry, and the result then holds only that one entry
        // with the same value.
        HashMap<String, String> one = ChannelMapLoader.load(live, key.toLowerCase());
        assertEquals(1, one.size());
        assertEquals(all.get(key), one.get(key));

        assertTrue(ChannelMapLoader.load(dead, "").isEmpty());
        assertTrue(ChannelMapLoader.load("", "").isEmpty());
        assertTrue(ChannelMapLoader.load(live + "?page=", "").isEmpty()); // an answer that is no guide
    }

    @Test
    public void scheduleIsTodaysProgramsThenTomorrowsFirstOrNull() throws Exception {
        List<String> programs = LiveTest.programs("美东频道");
        ProgramList schedule = ChannelMapLoader.loadSchedule(live, "美东频道");
        List<ProgramItem> content = schedule.getContent();
        assertEquals(programs.size() + 1, content.size());
        for (int i = 0; i < content.size(); i++) {
            assertEquals(programs.get(i % programs.size()), content.get(i).time + " " + content.get(i).title);
        }

        // An unknown channel, a dead path, an empty URL and an answer that is no guide all give
        // null, not an empty list.
        assertNull(ChannelMapLoader.loadSchedule(live, "无此频道"));
        assertNull(ChannelMapLoader.loadSchedule(dead, "美东频道"));
        assertNull(ChannelMapLoader.loadSchedule("", "美东频道"));
        assertNull(ChannelMapLoader.loadSchedule(live + "?page=", "美东频道"));
    }

    @Test
    public void playPathOfASourceOrEmpty() {
        String source = "9f82a28cc927a2ed2e6424bcfb18dc3c65ad454803e82f53da2b21db0207213c"; // 中国频道 清晰
        assertEquals("/live/hd.ts", ChannelMapLoader.fetchPlayUrl(live, source));
        // An unknown source, a dead path and a null source all give an empty string, never null.
        assertEquals("", ChannelMapLoader.fetchPlayUrl(live, "0000"));
        assertEquals("", ChannelMapLoader.fetchPlayUrl(dead, source));
        assertEquals("", ChannelMapLoader.fetchPlayUrl(live, null));
    }

    /** The guide key the backend's data gives a channel. */
    private static String guideKey(String channel) throws Exception {
        // Finds the header line "== <channel> <key>" and returns what follows the name. For
        // example, for "== X abc" and channel "X", substring(4) is " abc", trimmed to "abc".
        for (String l : Files.readAllLines(new File("stubs/backend-data/channels.txt").toPath(), StandardCharsets.UTF_8)) {
            if (l.startsWith("== " + channel + " ")) return l.substring(3 + channel.length()).trim();
        }
        // A channel missing from the data fails the test with the channel name as the message.
        throw new AssertionError(channel);
    }
}
