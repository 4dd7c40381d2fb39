/*
 * Runs the shared AMap view tests with provider 3 and adds two tile checks. The first starts a
 * local HTTP server that answers every /tile request with one solid-colour 256 px PNG. It points
 * MapTool's map server at that server and expects each tile that covers the view to be fetched
 * once into the file cache, then served from that cache, then fetched again on the satellite layer
 * after a map-type change. The second expects a tile read whose stream throws to return null
 * promptly. The static helpers build expected queries, derive MD5-named cache paths and decode
 * cached files to confirm they hold 256 px images.
 */
package com.meltara.map.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.UrlTileProvider;
import com.meltara.map.model.CNG.CNGLocalTileProvider;
import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.rallalia.ZJBaseUtils.System.MD5;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** E2/E3 on the CNG view (provider 3, AMap with tiles from the configured server): the shared tests, plus its tiles. */
public class CNGMapViewTest extends AMapViewTestBase {
    /**
     * The provider number the inherited tests run against; the Gaode subclass returns 2 for the
     * same tests.
     */
    @Override
    int provider() {
        return 3;
    }

    @Test
    public void tilesComeFromTheConfiguredServerThenFromTheCache() throws Exception {
        // One opaque 256x256 PNG held in memory, reused as the body of every tile response so
        // cached files can be checked by their decoded width.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap image = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366CC);
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Synchronized because server handler threads append while the test thread reads the size
        // and clears the list.
        List<String> requested = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the OS pick a free port, read back when building the base URL; backlog 0
        // takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records only the query string of each request and answers 200 with a content length
        // equal to the PNG's exact size.
        server.createContext("/tile", exchange -> {
            requested.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            // Ends in "layer=" so the two layer URLs differ only by the suffix vec or sat; the
            // checks below expect the "&x=..&y=..&z=.." part to be appended after it.
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/tile?layer=";
            // The JSON array lists the vector base first and the satellite base second, matching
            // the vec and sat checks below.
            bridge.callMethod("MapTool", "configMapServer", "[\"" + base + "vec\",\"" + base + "sat\"]");
            create("{\"zoom\":10,\"center\":" + pos(LAT, LNG) + "}");
            cmd("requestMapInfo", "[]");
            // For this provider the review number is expected to be this fixed text rather than an
            // SDK approval number.
            assertEquals("法律信息", last("onMapInfo").getString("mapReviewNo"));

            // The 256 px tiles at zoom 10 that cover the 1080x1920 view around the centre.
            double cx = (LNG + 180) / 360 * 1024 * 256;
            double sin = Math.sin(Math.toRadians(LAT));
            // Web Mercator world pixel y; at latitude 0 sin is 0, the log term is 0, and cy is
            // 131072.
            double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 1024 * 256;
            Set<String> tiles = new HashSet<>();
            // With cx = 131072 and W = 1080, x runs from floor(130532/256) = 509 to below
            // ceil(131612/256) = 515, so six columns; H = 1920 gives y 508..515, eight rows, 48
            // tiles in all.
            for (int x = (int) Math.floor((cx - W / 2.0) / 256); x < Math.ceil((cx + W / 2.0) / 256); x++) {
                for (int y = (int) Math.floor((cy - H / 2.0) / 256); y < Math.ceil((cy + H / 2.0) / 256); y++) {
                    // The same suffix serves both as the expected query tail and as the tail of
                    // the URL whose MD5 names the cache file.
                    tiles.add("&x=" + x + "&y=" + y + "&z=10");
                }
            }
            // Each tile is asked once, by the provider's download into the cache.
            await(() -> cached(base + "vec", tiles) && requested.size() == tiles.size());
            assertEquals(queries("vec", tiles), new HashSet<>(requested));

            // Second pass: the provider answers the cache file, so no tile is asked of the server.
            requested.clear();
            // Any one tile will do: substring(3) drops "&x=" and splitting on "&y=" or "&z=" gives
            // [X, Y, "10"].
            String tile = tiles.iterator().next();
            String[] xyz = tile.substring(3).split("&[yz]=");
            TileOverlay overlay = this.<TileOverlay>onMap("tileOverlays").get(0);
            // Once the file is cached, getTileUrl is expected to return a file: URL for the same
            // MD5-named path instead of the server URL.
            assertEquals(new URL("file://" + cachePath(base + "vec" + tile)).toString(), ((UrlTileProvider) overlay.getOptions()
                    .getTileProvider()).getTileUrl(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), 10).toString());
            // Recentring on the same point covers the same tiles; the 300 ms pause gives any stray
            // fetch time to reach the server, and the assertion message lists any queries that
            // did.
            cmd("center", "[" + pos(LAT, LNG) + "]");
            Thread.sleep(300);
            assertTrue(requested.toString(), requested.isEmpty());

            // Satellite: the overlay is rebuilt on the satellite base.
            bridge.updateView(view, "{\"mapType\":2}");
            assertEquals(AMap.MAP_TYPE_SATELLITE, map.getMapType());
            // There is still exactly one tile overlay, at z-index 0, and its sat tiles must now be
            // fetched because none of them are cached yet.
            assertEquals(1, onMap("tileOverlays").size());
            assertEquals(0f, this.<TileOverlay>onMap("tileOverlays").get(0).getZIndex(), 0);
            await(() -> cached(base + "sat", tiles) && requested.size() == tiles.size());
            assertEquals(queries("sat", tiles), new HashSet<>(requested));
        } finally {
            // Stopped with no delay in finally, so a failed assertion does not leave the port
            // bound.
            server.stop(0);
        }
    }

    @Test
    public void aTileDownloadWhoseReadsFailEnds() throws Exception {
        // Empty props are enough; a tile overlay is expected on the map right after creation.
        create("{}");
        CNGLocalTileProvider provider = (CNGLocalTileProvider) this.<TileOverlay>onMap("tileOverlays").get(0)
                .getOptions().getTileProvider();
        // Seeded with a non-null bitmap so the null assertion shows that the call returned null,
        // not that it never assigned.
        Bitmap[] result = {Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)};
        // Every read throws IOException, as a dropped connection would.
        Thread download = new Thread(() -> result[0] = provider.readImageBitmap(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        }));
        // The daemon flag and the 2 s join bound the wait: if the read looped or blocked, the
        // thread stays alive, the next assertion fails, and the JVM can still exit.
        download.setDaemon(true);
        download.start();
        download.join(2000);
        assertFalse(download.isAlive());
        assertNull(result[0]);
    }

    /**
     * Expected request queries for one layer, e.g. "layer=vec&x=509&y=508&z=10".
     */
    private static Set<String> queries(String layer, Set<String> tiles) {
        Set<String> queries = new HashSet<>();
        tiles.forEach(tile -> queries.add("layer=" + layer + tile));
        return queries;
    }

    /**
     * The cache file for a full tile URL, named by the URL's MD5, so the vec and sat URLs of one
     * tile map to different files.
     */
    private static String cachePath(String url) {
        return ZJFileManager.filesDir + "/MapChache/CNGMap/" + MD5.encode(url);
    }

    /**
     * True only when every tile's file exists, reads and decodes to a 256 px wide bitmap; a
     * missing file becomes an empty array that decodes to null, and a read error returns false so
     * the await keeps polling.
     */
    private static boolean cached(String base, Set<String> tiles) {
        for (String tile : tiles) {
            File file = new File(cachePath(base + tile));
            byte[] jpeg;
            try {
                jpeg = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
            } catch (IOException e) {
                return false;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (bitmap == null || bitmap.getWidth() != 256) return false;
        }
        return true;
    }
}
