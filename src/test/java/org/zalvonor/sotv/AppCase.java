package org.zalvonor.sotv;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zalvonor.sotv.host.Host;

import backend.Backend;

/** Runs the app as its host does, against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Backend backend;
    protected Host host;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        host = new Host(System.out);
    }

    @After
    public void stopAll() {
        try {
            if (host != null) host.close();
        } finally {
            if (backend != null) backend.stop(); // the port is free for the next test even when closing failed
        }
    }

    /** Waits until the screen shows text; fails after ms. */
    protected String waitFor(String text, long ms) {
        long end = System.currentTimeMillis() + ms;
        String screen;
        while (!(screen = host.screen()).contains(text)) {
            assertTrue("not shown: " + text + "\n" + screen, System.currentTimeMillis() < end);
            host.waitFor(100);
        }
        return screen;
    }
}
