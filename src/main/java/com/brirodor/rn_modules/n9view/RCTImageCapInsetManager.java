/*
 * Registers a React Native view under the name RCTImageCapInset and forwards the uri string of its
 * source prop to RCTImageCapInsetView, which turns it into a background drawable.
 */
package com.brirodor.rn_modules.n9view;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RCTImageCapInsetManager extends SimpleViewManager<RCTImageCapInsetView> {
    @Override
    public String getName() {
        return "RCTImageCapInset";
    }

    @Override
    protected RCTImageCapInsetView createViewInstance(ThemedReactContext reactContext) {
        return new RCTImageCapInsetView(reactContext);
    }

    @ReactProp(name = "source")
    public void setSource(RCTImageCapInsetView view, ReadableMap source) {
        // A null source map is ignored, so the view keeps its current background.
        if(null == source) {
            return;
        }
        view.setSource(source.getString("uri"));
    }
}
