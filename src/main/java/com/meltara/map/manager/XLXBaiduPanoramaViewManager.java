/*
 * Bridges a panorama view to React Native. JS mounts it, sets a center prop or sends center,
 * resume and pause commands, and receives load errors as events. The manager keeps one
 * PanoramaView in panoView and registers itself as that view's listener. Creating a view destroys
 * any earlier one, and dropping the view or a host destroy releases it. A lifecycle listener added
 * on creation forwards host resume and pause to whichever view is current, so only the latest view
 * follows the activity.
 */
package com.meltara.map.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meltara.map.XLXMapRegister;
import com.meltara.map.protocol.XLXMapJSAPIType;
import com.meltara.map.protocol.XLXMapType;
import com.meltara.map.utils.XLXGpsUtils;
import com.meltara.map.utils.XLXMapUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XLXBaiduPanoramaViewManager extends ViewGroupManager<PanoramaView> implements PanoramaViewListener {

    /**
     * Event name used both when emitting load errors and in the exported constants; the two must
     * match for JS to receive the event.
     */
    public static final String     kOnLoadErrorEvent = "onLoadErrorEvent";

    private ReactApplicationContext reactContext = null;

    /**
     * The single view this manager currently owns; it is null before the first create and after
     * removal. Listener callbacks and lifecycle forwarding act on this field, not on the view a
     * callback came from.
     */
    private PanoramaView panoView = null;

    public XLXBaiduPanoramaViewManager(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    static {
        // Runs once when the class is initialized, so the native library is loaded before any
        // PanoramaView is built here.
        System.loadLibrary("app_BaiduPanoramaAppLib");
    }

    @Override
    public void onMessage(String s, int messageCode) {

    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onLoadPanoramaEnd(String json) {
    }

    @Override
    public void onLoadPanoramaError(String error) {
        try {
            // The error string must be a JSON object with an int "code" and a string "error".
            // Anything else throws JSONException, which is printed, and no event is sent. For
            // example, {"code":3,"error":"x"} emits {error:"x", code:3}.
            JSONObject jsonObject = new JSONObject(error);
            int code = jsonObject.getInt("code");
            WritableMap event = Arguments.createMap();
            event.putString("error", jsonObject.getString("error"));
            event.putInt("code", code);
            // The event is addressed by the id of panoView, the current view, and reaches JS under
            // kOnLoadErrorEvent.
            this.reactContext
                    .getJSModule(RCTEventEmitter.class)
                    .receiveEvent(this.panoView.getId(), kOnLoadErrorEvent, event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDescriptionLoadEnd(String error) {
    }

    @Override
    public void onCustomMarkerClick(String string) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }

    @NonNull
    @Override
    protected PanoramaView createViewInstance(@NonNull ThemedReactContext reactContext) {
        // The same listener object is registered on every create; onDropViewInstance removes it
        // when the current view is dropped.
        this.reactContext.addLifecycleEventListener(mLifecycleEventListener);
        this.createPanoView();
        return this.panoView;
    }

    @Override
    public void onDropViewInstance(@NonNull PanoramaView view) {
        // An older view was destroyed when the newer one was created; only the current one is
        // removed here.
        if (view == this.panoView) {
            this.reactContext.removeLifecycleEventListener(mLifecycleEventListener);
            this.removePanoView();
        }
        super.onDropViewInstance(view);
    }

    /**
     * 创建全景视图
     */
    private void createPanoView() {
        this.removePanoView();

        // Built from the current activity rather than the themed context passed to
        // createViewInstance; image definition, listener and topo links are all set before JS
        // receives the view.
        this.panoView = new PanoramaView(this.reactContext.getCurrentActivity());
        this.panoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        this.panoView.setPanoramaViewListener(this);
        this.panoView.setShowTopoLink(true);
    }

    /**
     * 移除全景视图
     */
    private void removePanoView() {
        if (this.panoView != null) {
            // The listener is cleared before destroy, so no callback reaches the manager for a
            // view it no longer holds. Nulling the field lets the lifecycle listener skip it.
            this.panoView.setPanoramaViewListener(null);
            this.panoView.destroy();
            this.panoView = null;
        }
    }

    @ReactProp(name = "center")
    public void center(PanoramaView panoramaView, ReadableMap center) {
        LatLng _center = XLXMapUtils.getLatLng(LatLng.class, center);
        // A map type other than Baidu in the register routes the point through
        // XLXGpsUtils.transformCoord. Index 1 of its result is passed as the first argument and
        // index 0 as the second. With the Baidu map type, longitude and latitude go in unchanged.
        if (XLXMapRegister.getInstance().getMapType() != XLXMapType.Baidu) {
            double[] lng = XLXGpsUtils.transformCoord(_center.latitude, _center.longitude);
            panoramaView.setPanorama(lng[1], lng[0]);
        } else {
            panoramaView.setPanorama(_center.longitude, _center.latitude);
        }
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> map = new HashMap<>();
        // JS command names map to the integer ids that the int overload of receiveCommand compares
        // against.
        map.put(XLXMapJSAPIType.center.getCodeName(), XLXMapJSAPIType.center.getValue());
        map.put(XLXMapJSAPIType.mapResume.getCodeName(), XLXMapJSAPIType.mapResume.getValue());
        map.put(XLXMapJSAPIType.mapPause.getCodeName(), XLXMapJSAPIType.mapPause.getValue());
        return map;
    }

    @Override
    public void receiveCommand(@NonNull PanoramaView root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        // Ids other than these three are ignored. Center expects a map at index 0 and reuses the
        // prop setter with its coordinate handling.
        if (commandId == XLXMapJSAPIType.center.getValue()) {
            this.center(root, args.getMap(0));
        } else if (commandId == XLXMapJSAPIType.mapResume.getValue()) {
            root.onResume();
        } else if (commandId == XLXMapJSAPIType.mapPause.getValue()) {
            root.onPause();
        }
    }

    @Override
    public void receiveCommand(@NonNull PanoramaView root, String commandId, @Nullable ReadableArray args) {
        // Only delegates to the base class; the dispatch above is not reached from this overload.
        super.receiveCommand(root, commandId, args);
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each event name maps to a registrationName with the same text, which is the JS prop that
        // receives it.
        return MapBuilder.of(
                kOnLoadErrorEvent,
                MapBuilder.of("registrationName", kOnLoadErrorEvent),
                XLXMapJSAPIType.mapResume.getCodeName(),
                MapBuilder.of("registrationName", XLXMapJSAPIType.mapResume.getCodeName()),
                XLXMapJSAPIType.mapPause.getCodeName(),
                MapBuilder.of("registrationName", XLXMapJSAPIType.mapPause.getCodeName())
        );
    }

    @NonNull
    @Override
    public String getName() {
        return "MapPanoView";
    }

    private final LifecycleEventListener mLifecycleEventListener = new LifecycleEventListener() {

        @Override
        public void onHostResume() {
            if (XLXBaiduPanoramaViewManager.this.panoView != null) {
                XLXBaiduPanoramaViewManager.this.panoView.onResume();
            }
        }

        @Override
        public void onHostPause() {
            if (XLXBaiduPanoramaViewManager.this.panoView != null) {
                XLXBaiduPanoramaViewManager.this.panoView.onPause();
            }
        }

        @Override
        public void onHostDestroy() {
            // Host destroy releases the view without removing this listener, so a later resume or
            // pause finds panoView null and does nothing.
            XLXBaiduPanoramaViewManager.this.removePanoView();
        }
    };
}
