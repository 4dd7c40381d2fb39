/*
 * React Native module, registered as XLXEngine, that forwards JavaScript calls into
 * XLXEngineBridge and carries results back. The request methods pass a Promise and the send
 * methods pass null, and that choice decides delivery later. sendEventMsg packs a bridge's result
 * into JSON with makeMessagePackage and converts it with RNTool. It then resolves or rejects the
 * bridge's Promise when there is one, and otherwise emits a device event. A static instance is
 * shared; the constructor that takes a React context replaces it and hands that context to
 * XLXEngineData.
 */
package com.brirodor.Engine.RN;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.brirodor.Engine.Tool.RNTool;
import com.brirodor.Engine.XLXEngineBridge;
import com.brirodor.Engine.XLXEngineData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XLXRNEngineManager extends ReactContextBaseJavaModule {


    /**
     * Set lazily by shared() or overwritten by the context constructor; an instance built by the
     * no-argument constructor has no React context, so its events are dropped.
     */
    private static XLXRNEngineManager mInstance;
    private ReactContext mReactContext;

    public XLXRNEngineManager() {
    }

    public static synchronized XLXRNEngineManager shared() {

        if (mInstance == null) {

            mInstance = new XLXRNEngineManager();
        }
        return mInstance;
    }

    @NonNull
    @Override
    public String getName() {

        // JavaScript finds this module under this name in the React Native module registry.
        return "XLXEngine";
    }


    /**
     * Passes new intents to the base listener and ignores activity results.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
        }
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { }
    };

    public XLXRNEngineManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        mInstance = this;
        // Both listener fields are already set here, because Java runs field initialisers right
        // after super(), wherever they appear in the class.
        mReactContext.addActivityEventListener(mActivityEventListener);
        mReactContext.addLifecycleEventListener(mLifecycleEventListener);
        XLXEngineData.getInstance().setContext(reactContext);
    }



    /**
     * All three host lifecycle callbacks are empty, so registering this listener has no effect.
     */
    private final LifecycleEventListener mLifecycleEventListener = new LifecycleEventListener() {
        @Override
        public void onHostResume() {

        }

        @Override
        public void onHostPause() {

        }

        @Override
        public void onHostDestroy() {

        }
    };



    @Nullable
    @Override
    public Map<String, Object> getConstants() {

        // Each key maps to an identical string, so scripts can read key names from the module's
        // constants.
        HashMap<String, Object> constants = new HashMap<>();
        constants.put("kSendJSEventMethod", "kSendJSEventMethod");
        constants.put("method", "method");
        constants.put("data", "data");
        constants.put("code", "code");
        constants.put("codeMsg", "codeMsg");
        constants.put("param", "param");
        constants.put("extraInfo", "extraInfo");
        constants.put("onSuccess", "onSuccess");
        constants.put("onFail", "onFail");
        return constants;
    }


    /**
     * Returns null when the bridge has no requestName. Success adds the success callback name and
     * code 0. Failure adds the fail callback name and, when data is present, swaps data for the
     * negated bridge.toInt value plus bridge.describe's text: if toInt yields 3, code is -3. Any
     * other type gets no code.
     */
    public JSONObject makeMessagePackage(XLXEngineBridge bridge, Object data, XLXEngineBridge.XLXECallbackType type) throws JSONException {

        if (bridge.requestName == null) {

            return null;
        }

        JSONObject jsonObject = new JSONObject();

        String method = bridge.requestName;
        if (method != null) {

            jsonObject.put("method", method);
        }

        String extraInfo = bridge.extraInfo;
        if (extraInfo != null) {

            jsonObject.put("extraInfo", extraInfo);
        }

        if (data != null) {

            jsonObject.put("data", data);
        }

        if (type == XLXEngineBridge.XLXECallbackType.Success) {

            String onSuccess = bridge.successCallback;
            if (onSuccess != null) {

                jsonObject.put("callback", onSuccess);
            }
            jsonObject.put("code", 0);
        }
        else if (type == XLXEngineBridge.XLXECallbackType.Failure) {

            String onFail = bridge.failCallback;
            if (onFail != null) {

                jsonObject.put("callback",onFail);
            }

            if (data != null) {

                jsonObject.remove("data");
                int code = bridge.toInt(data);
                jsonObject.put("code", -code);
                jsonObject.put("codeMsg", bridge.describe( code ));
            }
        }

        return jsonObject;
    }

    @ReactMethod
    public void requestMethod(String method, ReadableMap data, Promise promise) {

        // data must not be null, since toHashMap is called on it directly.
        HashMap hashMap = data.toHashMap();
        // Passing the promise makes the result settle it instead of emitting an event.
        XLXEngineBridge.invokeWithMap(mReactContext, method, hashMap, promise);
    }

    @ReactMethod
    public void requestMethod2(String method, String data, Promise promise) { //字符串

        XLXEngineBridge.invokeWithJsonString(mReactContext, method, data, promise);

    }

    @ReactMethod
    public void sendMethod(String method, ReadableMap data) {

        HashMap hashMap = data.toHashMap();
        // With a null promise, any reply comes back as an event.
        XLXEngineBridge.invokeWithMap(mReactContext, method, hashMap, null);
    }

    @ReactMethod
    public void sendMethod2(String method, String data) {//字符串

        XLXEngineBridge.invokeWithJsonString(mReactContext, method, data, null);
    }

    /**
     * react-native 通信
     * @param method 主键
     * @param success success回调
     * @param fail fail回调
     * @param data 数据对象
     * @param callbackType 返回类型
     */
    public void sendEventMsg(String method, String success, String fail, Object data, XLXEngineBridge.XLXECallbackType callbackType){

        // A fresh bridge has no promise, so the result is always emitted under kSendJSEventMethod
        // through the shared instance rather than this one.
        XLXEngineBridge bridge = new XLXEngineBridge();
        bridge.requestName = method;
        bridge.successCallback = success;
        bridge.failCallback = fail;
        XLXRNEngineManager.shared().sendEventMsg(bridge, data, callbackType);
    }

    public void sendEventMsg(final XLXEngineBridge bridge, final Object data, final XLXEngineBridge.XLXECallbackType callbackType) {

        sendEventMsg("kSendJSEventMethod", bridge, data, callbackType);
    }

    public void sendEventMsg(final String key, final XLXEngineBridge bridge, final Object data, final XLXEngineBridge.XLXECallbackType callbackType) {

        // A null key or bridge drops the message, and the bridge is not reset.
        if (key == null || bridge == null) {

            return;
        }

        // Starts as an empty map so a JSONException, or a null package from a bridge without
        // requestName, still leaves a map to send.
        ReadableMap writableMap = new WritableNativeMap();
        try {

            JSONObject jsonObject = this.makeMessagePackage(bridge, data, callbackType);
            writableMap = RNTool.convertJsonObject(jsonObject);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        Promise promise = bridge.promise;

        if (promise != null && callbackType == XLXEngineBridge.XLXECallbackType.Success ) {

            promise.resolve(writableMap);
        }else if (promise != null && callbackType == XLXEngineBridge.XLXECallbackType.Failure ) {

            // These defaults cover a package with no code: a failure with null data rejects with
            // code -1 and message Unkown.
            int code = -1;
            if (writableMap.hasKey("code")) {

                code = writableMap.getInt("code");
            }

            String codeMsg = "Unkown";
            if (writableMap.hasKey("codeMsg")) {

                codeMsg = writableMap.getString("codeMsg");
            }
            bridge.promise.reject(String.valueOf(code), codeMsg, new Throwable(codeMsg));
        }
        else {

            sendEventWithName(key, writableMap);
        }
        // Runs after whichever delivery branch was taken.
        bridge.reset();
    }

    public void sendEventWithName(final String key, final Object data) {

        // Without a React context, as for an instance from the no-argument constructor, the event
        // is skipped silently. Errors from emit are printed and swallowed.
        if (mReactContext == null) {

            return;
        }

        try {

            mReactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(key, data);
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }





}
