/*
 * Tests the "MapPanoView" street panorama by creating it from JSON props and sending numbered
 * commands through a React bridge, as JS would, then reading the load-error events the view posts.
 * setUp records the process-wide map provider from the XLXMapRegister singleton, and tearDown
 * restores it, because each test changes that value before creating a view. The provider set
 * before createView decides the center that appears in the error: provider 0 passes it through as
 * given, and provider 2 converts it to BD09 first. lastError runs the main looper before reading,
 * so posted events are counted.
 */
package com.meltara.map.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.meltara.map.XLXMapRegister;
import com.meltara.map.XLXMapViewPackage;
import com.meltara.map.utils.XLXGpsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** E9: the "MapPanoView" street panorama driven through XLXMapViewPackage as JS would. */
@RunWith(RobolectricTestRunner.class)
public class MapPanoViewTest {
    private int savedProvider;
    private ReactApplicationContext context;
    private CatalystInstance bridge;

    @Before
    public void setUp() {
        // The provider lives on a singleton that outlasts the test, so it is saved here for
        // tearDown to put back.
        savedProvider = XLXMapRegister.getInstance().getMapType();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering only XLXMapViewPackage supplies the view managers that createView and
        // dispatchCommand look up by name.
        context = new ReactInstanceManager(RuntimeEnvironment.getApplication(),
                Arrays.asList(new XLXMapViewPackage())).getCurrentReactContext();
        // The host is resumed with a real activity because the test later pauses the host and
        // expects the view to follow.
        context.onHostResume(activity);
        bridge = context.getCatalystInstance();
    }

    @After
    public void tearDown() {
        XLXMapRegister.getInstance().setMapType(savedProvider);
    }

    /** The last load error sent to the view; the stand-in names the place it was asked for. */
    private ReadableMap lastError(PanoramaView view) {
        // Events may be posted to the main looper rather than sent at once, so they are run before
        // getEvents is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<CatalystInstance.Event> events = bridge.getEvents("onLoadErrorEvent");
        assertFalse(events.isEmpty());
        // The newest event is taken, so each check sees the error for the latest center; matching
        // event.target to the view id ties it to this panorama and not another.
        CatalystInstance.Event event = events.get(events.size() - 1);
        assertEquals(view.getId(), event.target);
        return (ReadableMap) event.payload;
    }

    private static String place(double lng, double lat) {
        // Longitude comes first, with six decimals and Locale.US for a '.' separator:
        // place(114.05, 22.54) gives "(114.050000, 22.540000)".
        return String.format(Locale.US, "(%.6f, %.6f)", lng, lat);
    }

    private static boolean resumed(PanoramaView view) {
        return ReflectionHelpers.getField(view, "resumed");
    }

    @Test
    public void centerCommandsAndLoadErrorOnBaidu() {
        // On provider 0 the center is not converted, so the error names the props' 114.05, 22.54
        // unchanged.
        XLXMapRegister.getInstance().setMapType(0);
        PanoramaView view = (PanoramaView) bridge.createView("MapPanoView",
                "{\"center\":{\"latitude\":22.54,\"longitude\":114.05}}");
        ReadableMap error = lastError(view);
        assertEquals(404, error.getInt("code"));
        assertTrue(error.getString("error"), error.getString("error").contains(place(114.05, 22.54)));

        bridge.dispatchCommand(view, 1, "[{\"latitude\":39.9,\"longitude\":116.4}]");   // center
        assertTrue(lastError(view).getString("error").contains(place(116.4, 39.9)));
        bridge.dispatchCommand(view, 5, "[]");                                           // mapPause
        assertFalse(resumed(view));
        bridge.dispatchCommand(view, 4, "[]");                                           // mapResume
        assertTrue(resumed(view));
        context.onHostPause();                                                           // host lifecycle
        assertFalse(resumed(view));

        // one live panorama per manager: a new view destroys the old one, whose errors stop
        PanoramaView second = (PanoramaView) bridge.createView("MapPanoView", "{}");
        assertTrue(ReflectionHelpers.<Boolean>getField(view, "destroyed"));
        // Only the command to the second view may add an event; the destroyed view's command must
        // add none, hence before + 1.
        int before = bridge.getEvents("onLoadErrorEvent").size();
        bridge.dispatchCommand(view, 1, "[{\"latitude\":39.9,\"longitude\":116.4}]");
        bridge.dispatchCommand(second, 1, "[{\"latitude\":31.2,\"longitude\":121.5}]");
        assertTrue(lastError(second).getString("error").contains(place(121.5, 31.2)));
        assertEquals(before + 1, bridge.getEvents("onLoadErrorEvent").size());
        // unmounting the old view leaves the new one alive
        bridge.dropView(view);
        assertFalse(ReflectionHelpers.<Boolean>getField(second, "destroyed"));
    }

    @Test
    public void centerIsConvertedToBd09OnOtherProviders() {
        XLXMapRegister.getInstance().setMapType(2);
        PanoramaView view = (PanoramaView) bridge.createView("MapPanoView",
                "{\"center\":{\"latitude\":22.54,\"longitude\":114.05}}");
        double[] bd = XLXGpsUtils.transformCoord(22.54, 114.05);                         // {lat, lng}
        // This checks that the conversion moves the latitude by more than 0.001 degrees, so the
        // next assertion fails if the center is passed through unconverted.
        assertTrue(Math.abs(bd[0] - 22.54) > 1e-3);
        // place takes longitude first, so bd[1] comes before bd[0].
        assertTrue(lastError(view).getString("error").contains(place(bd[1], bd[0])));
    }
}
