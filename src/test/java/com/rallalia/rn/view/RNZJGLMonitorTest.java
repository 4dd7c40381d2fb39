/*
 * Checks that the React Native GLMonitorView shows its image prop whether the URI points at HTTP
 * or at a file, with each prop set through the bridge as JS would set it. A local HttpServer
 * serves a green PNG and a blue PNG is written to the cache directory. After each prop change,
 * shown() polls the view's native snapshot until the expected colour appears. The bridge-created
 * view is registered with RNMonitorManager under its hashCode and is unregistered by dropView.
 */
package com.rallalia.rn.view;

import static com.rallalia.zjmediaplayer.Video.ZJGLMonitorTest.assertColor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.rallalia.rn.RNMediaPlayerPackage;
import com.rallalia.rn.manager.RNMonitorManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

/** F1: the GLMonitorView's image prop from http and from a file, as JS sets it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RNZJGLMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Encodes a 5x3 bitmap filled with one colour as lossless PNG bytes, for both the HTTP
     * response and the file.
     */
    private static byte[] png(int color) {
        // Odd sized: the chroma planes round up.
        Bitmap bitmap = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The monitor's snapshot once the image has arrived on the main thread. */
    private static Bitmap shown(RNZJGLMonitor view, int color) throws InterruptedException {
        // A one-element array lets the callback lambda hand the bitmap back.
        Bitmap[] shot = new Bitmap[1];
        // Polls for at most 200 rounds with a 10 ms sleep each, then returns the last snapshot
        // even if it never matched, so the caller's assertion reports the mismatch.
        for (int i = 0; i < 200; i++) {
            // Idling the main looper runs whatever the image load has posted before the snapshot
            // is taken.
            shadowOf(Looper.getMainLooper()).idle();
            view.image((m, bitmap) -> shot[0] = bitmap);
            // Green alone separates the two images: green has 255 in that channel and blue has 0.
            // A stale green image therefore keeps the loop going while blue is expected, and 40 is
            // the same tolerance assertColor uses.
            if (shot[0] != null && Math.abs(Color.green(shot[0].getPixel(0, 0)) - Color.green(color)) < 40) {
                break;
            }
            Thread.sleep(10);
        }
        return shot[0];
    }

    @Test
    public void imagePropShowsHttpAndFileImages() throws Exception {
        byte[] green = png(Color.GREEN);
        // Port 0 lets the OS pick a free port, which the URL reads back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", exchange -> {
            // The exact body length is declared, so the client can read the whole PNG.
            exchange.sendResponseHeaders(200, green.length);
            exchange.getResponseBody().write(green);
            exchange.close();
        });
        server.start();
        try {
            CatalystInstance bridge = new ReactInstanceManager(app, Collections.singletonList(new RNMediaPlayerPackage()))
                    .getCurrentReactContext().getCatalystInstance();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png";
            RNZJGLMonitor view = (RNZJGLMonitor) bridge.createView("GLMonitorView", "{\"image\":{\"uri\":\"" + url + "\"}}");
            // The bridge-created view must be the same object the manager holds under its
            // hashCode.
            assertSame(view, RNMonitorManager.getInstance().getMonitor(view.hashCode()));
            assertColor(Color.GREEN, shown(view, Color.GREEN).getPixel(1, 1));

            File file = new File(app.getCacheDir(), "cover.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(png(Color.BLUE));
            }
            bridge.updateView(view, "{\"image\":{\"uri\":\"file://" + file.getPath() + "\"}}");
            // (4,2) is the bottom-right pixel, which sits in the chroma row and column that round
            // up for odd sizes.
            assertColor(Color.BLUE, shown(view, Color.BLUE).getPixel(4, 2));

            // An unknown drawable name shows nothing new.
            bridge.updateView(view, "{\"image\":{\"uri\":\"no_such_drawable\"}}");
            // The blue image is still shown, so shown() matches straight away and nothing replaces
            // it.
            assertColor(Color.BLUE, shown(view, Color.BLUE).getPixel(1, 1));

            bridge.dropView(view);
            assertNull(RNMonitorManager.getInstance().getMonitor(view.hashCode()));
        } finally {
            // The server is stopped in finally so its port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
