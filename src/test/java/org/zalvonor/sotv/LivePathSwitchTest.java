/*
 * Sends the live player to streams the backend withholds and reads backend.liveRequests, where
 * each entry names a request and ends with its status. From these it checks the retry and switch
 * rules in the class comment. path cuts a request down to the text before /live/, and leading
 * counts how many opening requests share the first path, which shows the retries made before a
 * switch.
 */
package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.zalvonor.sotv.Activity.MainActivity;

import unnamed.ChannelManager;

/**
 * The live player's failure rules: more than 3 failures on a path drop it for the next one; after
 * more than 3 such switches it gives up. The backend's data: 休斯敦频道's stream is missing on one
 * path, 旧金山频道's 标准 stream on every path (stubs/backend-data/streams.txt).
 */
public class LivePathSwitchTest extends AppCase {

    @Test
    public void aPathWhoseStreamFailsIsRetriedThenDroppedAndTheNextOnePlays() {
        LiveTest.startAndCloseUpdateOffer(this);
        // The path count is read before playing so that a dropped path can be seen afterwards.
        int paths = ChannelManager.getInstance().getPathCount();
        for (int i = 0; i < 8; i++) host.key(KeyEvent.KEYCODE_DPAD_DOWN); // 休斯敦频道
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER); // its only source, 标准
        LiveTest.waitForPlaying(this, 15000);

        // The requests are copied so that any still being made do not change the list under the
        // checks.
        List<String> requests = new ArrayList<>(backend.liveRequests);
        String failing = path(requests.get(0));
        assertTrue(requests.toString(), requests.get(0).endsWith(" 404"));
        // The first request failed, and at least four requests (the first try and three retries)
        // went to that path before any other path was tried.
        assertTrue(requests.toString(), leading(requests, failing) >= 4);
        String last = requests.get(requests.size() - 1);
        // Play ended on a successful request to another path, and ChannelManager now holds fewer
        // paths than at start.
        assertTrue(requests.toString(), last.endsWith(" 200") && !path(last).equals(failing));
        assertTrue(ChannelManager.getInstance().getPathCount() < paths);
    }

    @Test
    public void aStreamDownOnEveryPathIsGivenUpAfterSwitchingPaths() {
        LiveTest.startAndCloseUpdateOffer(this);
        int paths = ChannelManager.getInstance().getPathCount();
        for (int i = 0; i < 5; i++) host.key(KeyEvent.KEYCODE_DPAD_DOWN); // 旧金山频道
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // LEFT moves focus from the default source to 标准, as the screen check confirms.
        host.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(host.screen(), host.screen().contains("*标准"));
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor("当前频道暂时不能正常播放", 20000);

        List<String> requests = new ArrayList<>(backend.liveRequests);
        Set<String> tried = new LinkedHashSet<>();
        for (String r : requests) {
            assertTrue(requests.toString(), r.endsWith(" 404"));
            tried.add(path(r));
        }
        assertTrue(requests.toString(), leading(requests, path(requests.get(0))) >= 4);
        // Every request failed, and the distinct paths tried match the path count at start, so
        // every path was tried before the player gave up.
        assertEquals(requests.toString(), paths, tried.size());

        host.click("ok");
        host.waitFor(3000); // what still runs in the background must not touch the closed player
        assertTrue(host.activity() instanceof MainActivity);
    }

    private static String path(String request) {
        // A request reads "<path>/live/… <status>"; the path is everything before "/live/".
        return request.substring(0, request.indexOf("/live/"));
    }

    /** How many requests in a row, from the first, went to path. */
    private static int leading(List<String> requests, String path) {
        int n = 0;
        while (n < requests.size() && path(requests.get(n)).equals(path)) n++;
        return n;
    }
}
