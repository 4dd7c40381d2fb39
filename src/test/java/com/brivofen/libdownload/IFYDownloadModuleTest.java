/*
 * Calls the download module through the bridge against an in-process HTTP server on loopback. The
 * server has three paths: a full body, a 404, and one that sends half the body and then blocks on
 * a latch. The test checks id handout, a finished download with no leftover temp file, a rejected
 * 404, a cancel halfway through, and that ids come back for reuse. Promise replies are waited for
 * by idling the main looper, since settlement can be posted there.
 */
package com.brivofen.libdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** C3: the "IFYDownloadModule" as JS calls it, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class IFYDownloadModuleTest {
    /**
     * 64 KiB body, split at SIZE / 2 by the slow path so its progress sits at exactly 50 while
     * blocked.
     */
    private static final int SIZE = 64 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in setUp with i * 31 cut to a byte, a repeating pattern so a byte-for-byte compare
     * catches misplaced or missing data.
     */
    private final byte[] body = new byte[SIZE];
    /**
     * Holds the slow handler after its first half; tearDown counts it down so the handler need not
     * wait out its 20 s timeout.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * A cached pool lets the blocked slow handler keep one thread while other requests are still
     * served.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer server;
    private String base;
    private CatalystInstance bridge;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < SIZE; i++) {
            body[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port; base is built from the bound port afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            // Length -1 means the 404 is sent with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // Sends half the body, then waits until the test lets it go on.
        server.createContext("/slow", exchange -> {
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, SIZE / 2);
                out.flush();
                // If the latch is never released, the wait ends after 20 seconds and the rest is
                // written anyway.
                release.await(20, TimeUnit.SECONDS);
                out.write(body, SIZE / 2, SIZE / 2);
            } catch (Exception e) {
                // the client went away
            }
        });
        server.setExecutor(pool);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        bridge = new ReactInstanceManager(app, Collections.singletonList(new IFYDownloadPackage()))
                .getCurrentReactContext().getCatalystInstance();
    }

    @After
    public void tearDown() {
        // Released before stopping so a slow handler still blocked at the latch ends at once;
        // stop(0) does not wait for open exchanges.
        release.countDown();
        server.stop(0);
        pool.shutdownNow();
    }

    /**
     * Arguments go over as a JSON array, the form in which JS passes them to the module method.
     */
    private CatalystInstance.Reply call(String method, Object... args) {
        return bridge.callMethod("IFYDownloadModule", method, new JSONArray(Arrays.asList(args)).toString());
    }

    /**
     * Polls every 10 ms for up to millis, idling the main looper each pass so posted promise
     * settlements run; the reply is returned even if still pending, and callers check resolved
     * themselves.
     */
    private static CatalystInstance.Reply await(CatalystInstance.Reply reply, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !reply.isDone(); t += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return reply;
    }

    /**
     * requestDownloadId answers with a return value, not a promise or callback.
     */
    private int newId() {
        return (Integer) call("requestDownloadId").value;
    }

    /**
     * Progress comes back as the first argument of the first callback, a percentage from 0 to 100.
     */
    private int progress(int id) {
        return (Integer) call("requestDownloadProcess", id).callbacks.get(0)[0];
    }

    @Test
    public void downloadsCancelsAndReportsErrors() throws Exception {
        File dir = new File(app.getCacheDir(), "dl");

        // Each request gets its own id, even before a download starts.
        int ok = newId();
        int missing = newId();
        assertNotEquals(ok, missing);

        String path = new File(dir, "ok.bin").getPath();
        CatalystInstance.Reply done = await(call("requestDownload", ok, base + "/file", path), 10000);
        assertEquals(true, done.resolved);
        assertEquals(path, done.value);
        assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
        // The body is written under a ".downloading" name first; after success that file must be
        // gone.
        assertFalse(new File(path + ".downloading").exists());
        assertEquals(100, progress(ok));

        CatalystInstance.Reply notFound = await(call("requestDownload", missing, base + "/missing",
                new File(dir, "missing.bin").getPath()), 10000);
        assertEquals(false, notFound.resolved);
        // A non-200 status rejects with the code in the message and leaves no target file.
        assertEquals("download fail,response http code:404", notFound.message);
        assertFalse(new File(dir, "missing.bin").exists());

        // Cancel in the middle: the promise is rejected without waiting for the rest of the body.
        int slow = newId();
        String slowPath = new File(dir, "slow.bin").getPath();
        CatalystInstance.Reply cancelled = call("requestDownload", slow, base + "/slow", slowPath);
        // Waits up to 1000 × 10 ms for progress to reach 50, the most the slow path sends before
        // blocking.
        for (int i = 0; i < 1000 && progress(slow) < 50; i++) {
            Thread.sleep(10);
        }
        // 32768 of 65536 bytes gives exactly 50.
        assertEquals(50, progress(slow));
        call("cancelDownload", slow);
        await(cancelled, 5000);
        assertEquals(false, cancelled.resolved);
        assertFalse(new File(slowPath).exists());

        // Every id came back once: the next ones are all different.
        Thread.sleep(200);
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            ids.add(newId());
        }
        assertEquals(4, ids.size());
        // The cancelled download's id is among the next four, so finished ids are reused.
        assertTrue(ids.contains(slow));
    }
}
