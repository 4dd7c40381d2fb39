/*
 * Tests that start a local HTTP server on a free port and send files through the XLXUploadManager
 * bridge module using js(). The /up handler records each request's Content-Type and body by path
 * and answers ok. The /slow handler reads the body in small steps and records how many bytes it
 * has read, so a cancel can be seen before the upload ends. Uploads finish on other threads, so
 * waitFor sleeps and runs the main looper until a condition holds. Events reach the JS side only
 * after isListener(true), and a cancelled upload leaves its reply without a result.
 */
package com.brirodor.Engine.API;

import static com.brirodor.MainApplicationTest.js;
import static com.brirodor.MainApplicationTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class XLXUploadManagerTest {
    /**
     * Created fresh by each test that needs it and stopped in stopServer after each test.
     */
    private HttpServer server;
    /** Per request path: the body received; for the slow paths the bytes read so far, and when the client was gone. */
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * slowRead holds the running byte total per /slow path, and slowDone holds the paths whose
     * handler has returned.
     */
    private final Map<String, Long> slowRead = new ConcurrentHashMap<>();
    private final Set<String> slowDone = ConcurrentHashMap.newKeySet();

    private String startServer() throws IOException {
        // Port 0 lets the system choose a free port, which is read back when building the base
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a slow upload run without blocking other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/up", exchange -> {
            // Stores the Content-Type header, a newline, then the body. The progress check later
            // drops everything up to that first newline to get the body length.
            bodies.put(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The response length of 2 matches the two bytes of "ok".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            // Reads 64 KB every 10 ms until the client stops sending.
            String path = exchange.getRequestURI().getPath();
            long count = 0;
            byte[] buffer = new byte[65536];
            try (InputStream in = exchange.getRequestBody()) {
                // Each pass records the running total, then sleeps 10 ms. The loop ends at end of
                // stream or on an error. At most 64 KB per 10 ms, the 16 MB file needs at least
                // 256 reads, about 2.6 s, which gives the cancel time to land.
                for (int n; (n = in.read(buffer)) > 0; Thread.sleep(10)) {
                    slowRead.put(path, count += n);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
            // Marked whether the stream ended normally or the client dropped the connection.
            slowDone.add(path);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s. On timeout it returns without failing, so the
        // assertions that follow report the problem.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Runs work posted to the main looper, where the module's callbacks may be queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static CatalystInstance.Reply upload(String url, File file) {
        // The deviceId "d 1" has 3 bytes, so its multipart part must carry Content-Length: 3.
        JSONObject params = new JSONObject(Map.of("url", url, "filePath", file.getPath(), "deviceId", "d 1"));
        return js().callMethod("XLXUploadManager", "upload", new JSONArray().put(params).toString());
    }

    private static ReadableMap lastEvent(String name) {
        List<CatalystInstance.Event> events = js().getEvents(name);
        // Returns the payload of the most recent event with that name, or null if none was sent.
        return events.isEmpty() ? null : (ReadableMap) events.get(events.size() - 1).payload;
    }

    @Test
    public void uploadsMultipartWithStartAndProgressEvents() throws Exception {
        start();
        String base = startServer();
        File file = new File(ZJFileManager.filesDir, "upload.txt");
        Files.write(file.toPath(), "file body".getBytes());

        // Before isListener(true) the upload still resolves, but no progress event is sent.
        CatalystInstance.Reply quiet = upload(base + "/up/quiet", file);
        waitFor(quiet::isDone);
        assertEquals(true, quiet.resolved);
        assertNull(lastEvent("onSendNetEventProgressInfo"));
        js().callMethod("XLXUploadManager", "isListener", "[true]");
        CatalystInstance.Reply reply = upload(base + "/up/1", file);
        waitFor(reply::isDone);
        assertEquals(true, reply.resolved);
        ReadableMap result = (ReadableMap) reply.value;
        assertEquals(file.getPath(), result.getString("filePath"));

        String body = bodies.get("/up/1");
        assertTrue(body, body.startsWith("multipart/form-data; boundary="));
        // Every form field, including url and the file, is sent as its own part with a
        // Content-Length header; "file body" is 9 bytes.
        assertTrue(body, body.contains("name=\"deviceId\"\r\nContent-Length: 3\r\n\r\nd 1\r\n"));
        assertTrue(body, body.contains("name=\"url\""));
        assertTrue(body, body.contains("name=\"file\"; filename=\"upload.txt\"\r\n"));
        assertTrue(body, body.contains("Content-Length: 9\r\n\r\nfile body\r\n"));

        // Events only after isListener(true): one start and progress up to the whole body.
        assertEquals(1, js().getEvents("onSendNetEventStartTagId").size());
        assertEquals(result.getInt("tagId"), lastEvent("onSendNetEventStartTagId").getInt("tagId"));
        ReadableMap progress = lastEvent("onSendNetEventProgressInfo");
        assertEquals(result.getInt("tagId"), progress.getInt("tagId"));
        // The final progress covers the whole multipart body: the recorded length minus the
        // Content-Type line and its newline. The body is ASCII, so characters equal bytes.
        assertEquals(body.length() - body.indexOf('\n') - 1, progress.getInt("completedCount"));
        assertEquals(progress.getInt("totalCount"), progress.getInt("completedCount"));
    }

    @Test
    public void cancelAndCancelAllStopSlowUploadsAndFailureRejects() throws Exception {
        start();
        String base = startServer();
        File big = new File(ZJFileManager.filesDir, "big.bin");
        // 16 << 20 is 16,777,216 zero bytes, far more than the slow handler reads before the
        // cancel.
        Files.write(big.toPath(), new byte[16 << 20]);
        js().callMethod("XLXUploadManager", "isListener", "[true]");

        for (String path : new String[]{"/slow/cancel", "/slow/cancelAll"}) {
            CatalystInstance.Reply reply = upload(base + path, big);
            // The start event is read right after upload returns, and its tagId names this upload
            // for cancel.
            int tagId = lastEvent("onSendNetEventStartTagId").getInt("tagId");
            // Waits until the server has read some bytes, so the cancel hits an upload already in
            // flight.
            waitFor(() -> slowRead.containsKey(path));
            if (path.endsWith("cancel")) {
                js().callMethod("XLXUploadManager", "cancel", "[" + tagId + "]");
            } else {
                js().callMethod("XLXUploadManager", "cancelAll", "[]");
            }
            waitFor(() -> slowDone.contains(path));
            // The handler ended having read less than the whole file, which shows the transfer
            // stopped early.
            assertTrue(path + " " + slowRead.get(path), slowDone.contains(path) && slowRead.get(path) < big.length());
            // A cancelled upload leaves the reply with no result at all.
            assertNull(reply.resolved);
        }

        // Nothing listens on the port any more: the promise is rejected.
        server.stop(0);
        // Clearing the field keeps stopServer from stopping it a second time.
        server = null;
        CatalystInstance.Reply refused = upload(base + "/up/2", big);
        waitFor(refused::isDone);
        assertEquals(false, refused.resolved);
        // A refused connection rejects with code -1.
        assertEquals("-1", refused.code);
        big.delete();
    }
}
