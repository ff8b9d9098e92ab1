/*
 * Runs HttpHelper against a local HttpServer with four routes: /page answers hello, /moved
 * redirects there, /missing answers 404 and /slow sleeps three seconds before answering. The tests
 * check that redirects are followed only when asked. They also check that a dead port, a 404 and a
 * timeout give an empty string, false or a non-zero CommandResult, within the timeout and without
 * leaving a downloaded file behind.
 */
package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zalvonor.sotv.Bean.CommandResult;

import unnamed.HttpHelper;

/** HttpHelper's redirect rule and its failure paths: "" / false / a non-zero CommandResult. */
public class HttpHelperTest {
    private HttpServer server;
    private String base;
    private String dead;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", ex -> {
            byte[] b = "hello".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        });
        server.createContext("/moved", ex -> {
            ex.getResponseHeaders().set("Location", "/page");
            // A length of -1 sends no body, and the Location header is a relative path.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.createContext("/missing", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.createContext("/slow", ex -> {
            try {
                // Three seconds is longer than every timeout used on /slow, so the client must
                // give up first.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        // A cached thread pool lets a sleeping /slow request run alongside the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The socket only reserves a free port and is closed at once, so the dead URL names a port
        // where nothing listens.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            dead = "http://127.0.0.1:" + s.getLocalPort() + "/page";
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void redirectsAreFollowedOnlyWhenAsked() {
        assertEquals("hello", HttpHelper.fetchPageText(base + "/moved", true, 2000));
        // With redirects off, the 302 itself is the answer, and it yields an empty string.
        assertEquals("", HttpHelper.fetchPageText(base + "/moved", false, 2000));
        // The relative Location is resolved against the request URL into an absolute one.
        assertEquals(base + "/page", HttpHelper.resolveFinalUrl(base + "/moved", true, 2000));
    }

    @Test
    public void deadHostMissingPageAndTimeoutGiveEmptyResults() {
        for (String url : new String[]{dead, base + "/missing", base + "/slow"}) {
            long start = System.currentTimeMillis();
            assertEquals(url, "", HttpHelper.fetchPageText(url, true, 300));
            assertEquals(url, "", HttpHelper.resolveFinalUrl(url, true, 300));
            assertEquals(url, "", HttpHelper.postText(url, 300, true, "x"));
            assertFalse(url, HttpHelper.pingUrl(url, 2, 300, true));
            // All four calls together must finish in under 2.9 seconds, less than /slow's
            // three-second sleep, so none of them may wait out the response.
            assertTrue(url + " waited too long", System.currentTimeMillis() - start < 2900);
        }
    }

    @Test
    public void failedDownloadsGiveNonZeroResultsAndLeaveNoFile() throws Exception {
        File file = File.createTempFile("download", ".apk");
        // The temp file is deleted first, so that exists() afterwards shows whether a failed
        // download left a file.
        file.delete();
        CommandResult missing = HttpHelper.downloadFile(base + "/missing", file);
        // A 404 comes back as the HTTP status in result, and a refused connection gives some other
        // non-zero value.
        assertEquals(404, missing.result);
        assertNotEquals(0, HttpHelper.downloadFile(dead, file).result);
        assertFalse(file.exists());
    }
}
