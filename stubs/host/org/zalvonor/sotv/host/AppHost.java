/*
 * Runs as a single JUnit test so Robolectric prepares the app, and always stops the backend and
 * every held component in the finally block, even after an action throws.
 */
package org.zalvonor.sotv.host;

/*
 * The start: runs the app under Robolectric (the Android host's stand-in) against the backend
 * stand-in, reading user actions from the file (or pipe) named by -Dhost.script, each as it
 * arrives; an action that fails is reported and the next one runs. stubs/start.sh runs it.
 */

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    @Test
    public void run() throws Exception {
        Backend backend = Backend.start();
        Host host = new Host(System.out);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(System.getProperty("host.script", "/dev/stdin")), "UTF-8"))) {
            host.launch();
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("> " + line);
                boolean alive;
                try {
                    alive = host.run(line);
                } catch (Exception e) {
                    System.out.println("failed: " + e);
                    alive = host.activity() != null;
                }
                if (!alive) {
                    System.out.println("the app has no activity left");
                    break;
                }
            }
        } finally {
            host.close();
            backend.stop();
        }
    }
}
