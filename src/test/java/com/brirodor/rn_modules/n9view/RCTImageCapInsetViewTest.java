package com.brirodor.rn_modules.n9view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.GradientDrawable;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** C2: the "RCTImageCapInset" view as JS creates it through its package. */
@RunWith(RobolectricTestRunner.class)
public class RCTImageCapInsetViewTest {

    @Test
    public void sourceNamesADrawable() {
        // The bridge is built from the package alone, so the view below is created by its
        // registered name, as JS would create it.
        CatalystInstance bridge = new ReactInstanceManager(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new RCTImageCapInsetPackage())).getCurrentReactContext().getCatalystInstance();

        // The uri is a drawable name: lower-cased, '-' becomes '_'.
        RCTImageCapInsetView view = (RCTImageCapInsetView) bridge.createView("RCTImageCapInset",
                "{\"source\":{\"uri\":\"Shape-Dot-Bg\"}}");
        // "Shape-Dot-Bg" resolves to "shape_dot_bg", a GradientDrawable whose solid color is
        // checked here.
        assertEquals(0xFF2F80ED, ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());

        // A second view of the same name gets it (from the cache) too.
        RCTImageCapInsetView again = (RCTImageCapInsetView) bridge.createView("RCTImageCapInset",
                "{\"source\":{\"uri\":\"Shape-Dot-Bg\"}}");
        assertEquals(0xFF2F80ED, ((GradientDrawable) again.getBackground()).getColor().getDefaultColor());

        // An unknown name clears the background; a null source leaves it.
        bridge.updateView(again, "{\"source\":{\"uri\":\"no-such-image\"}}");
        assertNull(again.getBackground());
        // This updates the first view, which still has the drawable; a null source keeps it,
        // unlike the unknown name above.
        bridge.updateView(view, "{\"source\":null}");
        assertEquals(0xFF2F80ED, ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
    }
}
