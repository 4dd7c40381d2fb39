/*
 * Tests ZJUpdateManager's version check and APK download against an embedded HTTP server on a free
 * local port. The server answers .txt paths with the current version JSON and any other path with
 * 2500 zero bytes. The first request to /slow.apk stalls after 1000 bytes until it is released.
 * The listener records check results, completion and errors into a shared list, while onProgress
 * only releases a latch. An equal version code must not download; a higher one downloads fully and
 * then reports an error, since the bytes are no valid package. The second test starts a new
 * download while one is stalled, and expects only the newer one to report.
 */
package com.rallalia.ZJBaseUtils.UpdateMgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The update check and download, driven directly (nothing in the app starts them), against a local server. */
@RunWith(RobolectricTestRunner.class)
public class ZJUpdateManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the listener adds entries from the download thread while the test
     * thread reads them.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Released by the first progress report, which proves the slow download is in flight before it
     * is superseded.
     */
    private final CountDownLatch firstChunk = new CountDownLatch(1);
    /**
     * Holds back the stalled half of the first slow response until the second download has
     * finished.
     */
    private final CountDownLatch rest = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private String version;
    /**
     * Only the first /slow.apk request stalls; later ones are served at once.
     */
    private int slowRequests;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the actual port once the
        // server starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().equals("/slow.apk") && slowRequests++ == 0;
            // version is read when each request arrives, so a test must set it before it triggers
            // a check.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".txt") ? version.getBytes() : new byte[2500];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first slow download sends its first 1000 bytes, then waits.
                out.write(body, 0, slow ? 1000 : body.length);
                out.flush();
                if (slow) {
                    // Waits at most 5 s, so a test that never releases rest cannot hang the server
                    // thread for good.
                    rest.await(5, TimeUnit.SECONDS);
                    out.write(body, 1000, body.length - 1000);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * The manager is a singleton, so each test overwrites its context, save directory, version URL
     * and listener. Any other state carries over from earlier tests.
     */
    private ZJUpdateManager manager() {
        ZJUpdateManager manager = ZJUpdateManager.getInstance();
        manager.context = app;
        manager.saveDir = tmp.getRoot().getPath();
        manager.versionUrl = base + "version.txt";
        manager.listener = new ZJUpdateManagerLisenter() {
            public boolean onVersionChecked(boolean ret, boolean needUpdate, int ver, String message) {
                events.add("checked " + ret + " " + needUpdate + " " + ver + " " + message);
                return true;
            }
            public void onProgress(long totalSize, long currSize) {
                firstChunk.countDown();
            }
            public void onDownloadComplete() {
                events.add("complete");
            }
            public void onError() {
                events.add("error");
            }
            public boolean shouldInstall(String path) {
                events.add("install");
                return false;
            }
            public void onInstallResult(boolean rooted, boolean ret) {
            }
        };
        return manager;
    }

    private static Thread download(ZJUpdateManager manager) {
        // Reads the private thread field by reflection, so the test can join on the current
        // download.
        return ReflectionHelpers.getField(manager, "downloadThread");
    }

    @Test
    public void checkComparesTheServerVersionAndDownloadsToTheEnd() throws Exception {
        ZJUpdateManager manager = manager();
        // Uses the installed versionCode, so the server's answer first equals it exactly and then
        // exceeds it by one.
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        VersionCheckTask check = new VersionCheckTask();
        check.manager = manager;
        version = "{\"verCode\":" + installed + ",\"verMsg\":\"same\",\"path\":\"" + base + "app.apk\"}";
        // run() is called directly on the test thread, so the check has finished before the
        // assertion.
        check.run();
        assertEquals(Arrays.asList("checked true false " + installed + " same"), events);

        // A newer version downloads to its end; the file is no APK of this app, so it is deleted.
        events.clear();
        version = "{\"verCode\":" + (installed + 1) + ",\"verMsg\":\"new\",\"path\":\"" + base + "app.apk\"}";
        check.run();
        // The download runs on its own thread, and a join limited to 5 s waits for its events.
        download(manager).join(5000);
        assertEquals(Arrays.asList("checked true true " + (installed + 1) + " new", "complete", "error"), events);
    }

    @Test
    public void aSupersededDownloadStopsWithoutReporting() throws Exception {
        ZJUpdateManager manager = manager();
        manager.apkUrl = base + "slow.apk";
        manager.startDownload();
        // Keeps hold of the first thread, since the field points at the second one after the next
        // startDownload.
        Thread first = download(manager);
        assertTrue(firstChunk.await(5, TimeUnit.SECONDS));
        // Starts again while the first download is stalled. This request is served at full speed
        // because slowRequests is now 1.
        manager.startDownload();
        download(manager).join(5000);
        // The first response is released only after the second download has finished. The first
        // must then report nothing, so the list holds just one complete and one error.
        rest.countDown();
        first.join(5000);
        assertEquals(Arrays.asList("complete", "error"), events);
    }
}
