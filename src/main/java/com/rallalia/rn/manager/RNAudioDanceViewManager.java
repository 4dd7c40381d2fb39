/*
 * Exposes RNAudioDanceView to JavaScript as the AudioDanceView component, with each instance held
 * inside an RNFrameViewWapper. Colour and background props are passed to the inner view, and the
 * numbered commands from getCommandsMap drive its animation and volume. The viewInfo command
 * replies through the onViewInfo direct event, carrying the inner view's hashCode as viewId. When
 * React Native drops a view, the inner view is refreshed and then the wrapper is released, before
 * the base cleanup runs.
 */
package com.rallalia.rn.manager;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rallalia.rn.utils.RNFrameViewWapper;
import com.rallalia.rn.view.RNAudioDanceView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.HashMap;
import java.util.Map;

public class RNAudioDanceViewManager extends ViewGroupManager<RNFrameViewWapper<RNAudioDanceView>> {

    /**
     * Serves both as the native event name and as the JS prop that receives it.
     */
    public static final String kOnViewInfo = "onViewInfo";

    private ReactApplicationContext mReactContext = null;

    public RNAudioDanceViewManager(ReactApplicationContext context) {
        // Kept so that pushEvent can reach the JS event emitter.
        mReactContext = context;
    }

    private void pushEvent(RNFrameViewWapper wapper, String eventName, WritableMap map){
        // The event is addressed by the wrapper's React tag, so it reaches the JS component that
        // owns this wrapper.
        mReactContext.getJSModule(RCTEventEmitter.class)
                .receiveEvent(wapper.getId(),eventName,map);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // JS sends these names and the numbers must match the cases in receiveCommand.
        Map<String,Integer> map = new HashMap<>();
        map.put("viewInfo",1);
        map.put("startAnim",2);
        map.put("stopAnim",3);
        map.put("pauseAnim",4);
        map.put("resumeAnim",5);
        map.put("clearAnim",6);
        map.put("animMoveSpeed",7);
        map.put("setDanceVolume",8);
        return map;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        return new HashMap<>();
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(kOnViewInfo,MapBuilder.of("registrationName",kOnViewInfo));
    }

    @ReactProp(name = "animBackgroundColor")
    public void setAnimBackgroundColor(RNFrameViewWapper<RNAudioDanceView> wapper, String colorStr) {
        RNAudioDanceView subView = wapper.getWapperView();
        int rgba;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        rgba = Color.parseColor(colorStr);
       // The parsed int is read as RRGGBBAA: "#FF000080" gives 0xFF000080, so alpha 0x80, red
       // 0xFF, green 0 and blue 0, a half-transparent red.
       subView.setBackGroundColor(Color.argb((rgba)&0xff,(rgba>>24)&0xff,(rgba>>16)&0xff,(rgba>>8)&0xff));
    }

    @ReactProp(name = "animLineColor")
    public void setAnimLineColor(RNFrameViewWapper<RNAudioDanceView> wapper, String colorStr) {
        RNAudioDanceView subView = wapper.getWapperView();
        int rgba;
        rgba = Color.parseColor(colorStr);
        // Same byte reordering as the background colour.
        subView.setLineColor(Color.argb((rgba)&0xff,(rgba>>24)&0xff,(rgba>>16)&0xff,(rgba>>8)&0xff));
    }

    @ReactProp(name = "animTransparentBackground")
    public void setAnimTransparentBg(RNFrameViewWapper<RNAudioDanceView> wapper, boolean transparent) {
        RNAudioDanceView subView = wapper.getWapperView();
        subView.setTransparentBg(transparent);
    }

    @NonNull
    @Override
    protected RNFrameViewWapper<RNAudioDanceView> createViewInstance(@NonNull ThemedReactContext reactContext) {
        return RNFrameViewWapper.create(reactContext,RNAudioDanceView.class);
    }

    @Override
    public void onDropViewInstance(@NonNull RNFrameViewWapper<RNAudioDanceView> view) {
        // The inner view is refreshed while the wrapper still holds it, and only then is the
        // wrapper released.
        view.getWapperView().refresh();
        view.releaseView();
        super.onDropViewInstance(view);
    }

    @Override
    public void receiveCommand(@NonNull RNFrameViewWapper<RNAudioDanceView> root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);

        RNAudioDanceView subView = root.getWapperView();

        switch (commandId){
            case 1:{
                WritableMap map = Arguments.createMap();
                map.putInt("viewId",subView.hashCode());
                pushEvent(root, kOnViewInfo,map);
                break;
            }
            case 2:{
                // The command names do not match the called methods: startAnim calls onRenderEnd,
                // stopAnim resetView, pauseAnim stopRender, resumeAnim restart, and clearAnim
                // resetVolume.
                subView.onRenderEnd();
                break;
            }
            case 3:{
                subView.resetView();
                break;
            }
            case 4:{
                subView.stopRender();
                break;
            }
            case 5:{
                subView.restart();
                break;
            }
            case 6:{
                subView.resetVolume();
                break;
            }
            case 7:{
                // Expects the speed as the first argument, narrowed from double to float.
                float speed = (float) args.getDouble(0);
                subView.setMoveSpeed(speed);
                break;
            }
            case 8:{
                ReadableMap dict = args.getMap(0);
                // The volume is applied only when the map has the key volume; any other key is
                // ignored.
                if(dict.hasKey("volume")){
                    subView.setDanceVolume(dict.getDouble("volume"));
                }
                break;
            }
        }

    }

    @Override
    public void receiveCommand(@NonNull RNFrameViewWapper root, String commandId, @Nullable ReadableArray args) {
        // String commands go only to the base class, and all handling is in the numeric version
        // above.
        super.receiveCommand(root, commandId, args);
    }

    @NonNull
    @Override
    public String getName() {
        // This name is the one JS passes to requireNativeComponent.
        return "AudioDanceView";
    }
}
