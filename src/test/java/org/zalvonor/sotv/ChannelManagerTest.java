package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import unnamed.ChannelManager;

/**
 * The path search against the backend stand-in: of the candidates /mirror1..5 only 2, 3 and 5
 * answer (live-paths.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {
    private final ChannelManager cm = ChannelManager.getInstance();
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stop() {
        cm.stop();
        cm.setRunning(true);
        backend.stop();
    }

    private static void waitUntil(String what, long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private boolean searching() {
        return cm.getState() >= 101 && cm.getState() <= 104;
    }

    private int next() {
        return cm.getNextPath().getIndex();
    }

    @Test
    public void searchKeepsTheLivePathsInOrderAndHandsThemOutInTurn() throws Exception {
        assertEquals(0, cm.getState());
        cm.start();
        assertTrue(searching());
        waitUntil("115", 10000, () -> cm.getState() == 115);
        assertEquals("dead paths are skipped", 3, cm.getPathCount());

        assertEquals(2, cm.getPath(false, false).getIndex());
        assertEquals(3, next());
        assertEquals(5, next());
        assertEquals("wraps", 2, next());
        assertEquals(3, cm.getPath(true, false).getIndex());
        assertEquals("rewinds", 2, cm.getPath(false, true).getIndex());
    }

    @Test
    public void aRemovedPathsSuccessorComesNextAndRemovingTheLastSearchesAgain() throws Exception {
        cm.start();
        waitUntil("115", 10000, () -> cm.getState() == 115);
        assertEquals(2, cm.getPath(false, false).getIndex());
        cm.removePath(cm.getNextPath());     // 3 fails
        assertEquals(5, next());              // not skipped over
        cm.removePath(cm.getPath(false, true)); // 2 fails
        assertEquals(5, cm.getPath(false, false).getIndex());
        assertEquals(5, next());

        cm.removePath(cm.getPath(false, false));
        assertEquals(0, cm.getPathCount());
        assertTrue("a new search", searching());
        waitUntil("115 again", 10000, () -> cm.getState() == 115);
        assertEquals(3, cm.getPathCount());
    }

    @Test
    public void noLivePathEndsIn100() throws Exception {
        backend.stop();
        cm.start();
        waitUntil("100 after the passes", 20000, () -> cm.getState() == 100);
        assertEquals(0, cm.getPathCount());
        assertNull(cm.getPath(true, false));
    }

    @Test
    public void pausedProbingWaitsOnceAPathIsUsableAndStopEndsTheSearch() throws Exception {
        cm.setRunning(false);
        cm.start();
        waitUntil("the first live path", 5000, () -> cm.getPathCount() == 1);
        Thread.sleep(500);
        assertEquals(1, cm.getPathCount());
        assertTrue(searching());

        cm.setRunning(true);
        waitUntil("115", 10000, () -> cm.getState() == 115);
        assertEquals(3, cm.getPathCount());

        cm.setRunning(false);
        cm.removePath(cm.getPath(false, false));
        cm.removePath(cm.getPath(false, false));
        cm.removePath(cm.getPath(false, false)); // a new search, paused at its first live path
        waitUntil("the first live path", 5000, () -> cm.getPathCount() == 1);
        cm.stop();
        assertEquals(0, cm.getState());
        cm.setRunning(true);
        Thread.sleep(500);
        assertEquals("the stopped search adds nothing", 0, cm.getPathCount());
        assertEquals(0, cm.getState());
    }
}
