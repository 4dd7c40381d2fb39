/*
 * Turns a dotted call name such as "xlx_user.confirmAgreement", plus a JSON payload, into a
 * reflective call of a public method that takes this bridge as its only argument. createBridge
 * resolves the target. It derives a request name from the module part, then tries a delegate
 * registered in XLXEngineData under that name plus "Imp", and otherwise a registered applet
 * instance that lists the method. invoke then fills the bridge with the context, promise, callback
 * names, params and extra info before calling the method. Handlers reply through sendSuccess or
 * sendFailure. Anything that cannot be resolved, or that throws, is reported as InterfaceNotExist.
 */
package com.brirodor.Engine;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.brirodor.Engine.API.XLXEBaseModule;
import com.brirodor.Engine.Module.XLXEngineMethodInfo;
import com.brirodor.Engine.RN.XLXRNEngineManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XLXEngineBridge {
    public enum XLXECallbackType {
        Success,
        Failure
    }

    //调用模式,如RN或H5
    public enum XLXEngineType {
        RN,
        H5
    }

    //外部上下文
    public ReactContext reactContext = null;
    //模块实例
    public Object target = null;
    //模块方法
    public Method targetMethod = null;

    /**
     * Full dotted name given to invoke. createBridge leaves it null, and fromReadableMap sets a
     * fixed marker instead.
     */
    public String requestName = null;
    public XLXEngineType engineType = XLXEngineType.RN;
    public JSONObject params = null;
    public String extraInfo = null;
    /**
     * These two names come from the caller's "onSuccess" and "onFail" keys and stay null when a
     * key is absent.
     */
    public String successCallback = null;
    public String failCallback = null;

    public Promise promise = null;

    public XLXEngineBridge() {

    }
    /**
     * Malformed JSON ends the call without invoking anything or settling the promise.
     */
    public static void invokeWithJsonString(ReactContext context,String moduleName,@Nullable String para, Promise promise) {
        JSONObject param;
        try {
            param = new JSONObject(para);
        } catch (JSONException e) {
            return;
        }

        invoke(context,moduleName, param,promise);
    }

    public static void invokeWithMap(ReactContext context,String moduleName,@Nullable HashMap<String, Object> para,Promise promise) {
        JSONObject param;
        param = new JSONObject(para);
        invoke(context,moduleName, param,promise);
    }

    /**
     * Returns a bridge whose target and targetMethod stay null when nothing matches, so callers
     * must check both before invoking. The param argument is not read here.
     */
    public static XLXEngineBridge createBridge(String practicalName,JSONObject param) {
        XLXEngineBridge bridge = new XLXEngineBridge();

        if (practicalName == null){
            return bridge;
        }

        // Only the first segment names the module and only the last names the method, so
        // "xlx_user.confirmAgreement" gives module "xlx_user" and method "confirmAgreement". A
        // name with no dot uses the same text for both, and a name made only of dots splits to an
        // empty array.
        String[] nameList = practicalName.split("\\.");
        if (nameList.length == 0){
            return bridge;
        }

        String moduleName = nameList[0];
        XLXEngineMethodInfo info = XLXEngineData.getInstance().getAppletInfo(moduleName);
        String requestName = info.methodName;
        // No applet is registered under the module name, so a request name is derived. The whole
        // first underscore segment is upper-cased and each later segment is capitalized, so
        // "xlx_user" becomes "XLXUser". "xlx__user" gives the same result because empty segments
        // are skipped. Names without an underscore are used unchanged.
        if (requestName == null){
            String result = "";
            String[] array = moduleName.split("_");
            if (array.length > 1) {
                for (int i = 0; i < array.length; i++) {
                    String str = array[i];
                    if (str.length() != 0) {
                        if (i != 0) {
                            result = result + str.substring(0, 1).toUpperCase() + str.substring(1);
                        } else {
                            result = str.toUpperCase();
                        }
                    }
                }
                requestName = result;
            }else {
                requestName = moduleName;
            }
        }
        String methodName = nameList[nameList.length - 1];

        //功能优先自己实现,如果无法实现再调RN默认方式
        do {
            // Breakable block: when no delegate exists or its class lacks a public
            // methodName(XLXEngineBridge), control falls through to the applet lookup. Otherwise
            // the delegate wins, e.g. "XLXUser" is looked up as key "XLXUserImp".
            Object object = XLXEngineData.getInstance().getDelegate(requestName);
            if (object == null){
                break;
            }
            try {
                Method method = object.getClass().getMethod(methodName, XLXEngineBridge.class);
                if (method !=null){
                    bridge.target = object;
                    bridge.targetMethod = method;
                }
            } catch (NoSuchMethodException e) {
                break;
            }
        }while (false);
        if (bridge.targetMethod != null) {
            return bridge;
        }

        if (requestName != null){
            // After registerMethods returns true, the applet is looked up again under requestName,
            // since the first lookup used the raw module name.
            if (info.data == null){
                boolean res = XLXEBaseModule.registerMethods(requestName);
                if (!res){
                    return bridge;
                }
                info = XLXEngineData.getInstance().getAppletInfo(requestName);
            }
            if (info.data == null) {
                return bridge;
            }

            // A public method is reachable only if its name is in the method list given to
            // registerApplet.
            if (!info.params.contains(methodName)) {
                return bridge;
            }

            try {
                Method method = info.data.getClass().getMethod(methodName, XLXEngineBridge.class);
                if (method !=null){
                    bridge.target = info.data;
                    bridge.targetMethod = method;
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return bridge;
    }

    public static XLXEngineBridge fromReadableMap(ReadableMap param,Promise promise){
        XLXEngineBridge engineBridge = new XLXEngineBridge();
        engineBridge.reactContext = (ReactContext) XLXEngineData.getInstance().getContext();
        engineBridge.requestName = "xlxJSPromiseCb";
        engineBridge.params = new JSONObject(param.toHashMap());
        engineBridge.promise = promise;
        return engineBridge;
    }

    /**
     * A null context, name or param returns silently, without settling the promise.
     */
    public static void invoke(ReactContext context,String moduleName,@Nullable JSONObject param,Promise promise){
        if (context == null){
            return;
        }

        if (moduleName == null){
            return;
        }

        if (param == null){
            return;
        }

        XLXEngineBridge engineBridge = createBridge(moduleName,param);

        engineBridge.reactContext = context;
        // Set after resolution, so handlers see the full dotted name rather than the derived
        // request name.
        engineBridge.requestName = moduleName;
        engineBridge.promise = promise;
        engineBridge.successCallback = param.optString("onSuccess",null);
        engineBridge.failCallback = param.optString("onFail",null);
        // "param" may be an object or an array. An array is wrapped as {"param": [...]}, and
        // anything else leaves an empty object, so handlers never see null params.
        engineBridge.params = param.optJSONObject("param");
        if (engineBridge.params == null){
            engineBridge.params = new JSONObject();
            JSONArray array = param.optJSONArray("param");
            if (array != null) {
                try {
                    engineBridge.params.put("param", array);
                } catch (JSONException e) {

                }
            }
        }
        engineBridge.extraInfo = param.optString("extraInfo",null);

        // Exceptions thrown inside the handler arrive wrapped in InvocationTargetException and are
        // reported the same way as a missing interface, code 1.
        if (engineBridge.target != null && engineBridge.targetMethod != null){
            try {
                engineBridge.targetMethod.invoke(engineBridge.target,engineBridge);
            } catch (IllegalAccessException | InvocationTargetException e) {
                engineBridge.sendFailure(XLXEngineErrType.InterfaceNotExist);
            }
            return;
        }
        engineBridge.sendFailure(XLXEngineErrType.InterfaceNotExist);
    }

    public void reset(){
        target = null;
        targetMethod = null;
        promise = null;
        params = null;
        extraInfo = null;
    }

    public String describe(int errCode){
        return "";
    }

    /**
     * Parses the value's string form, so 42 and "42" give 42, while "4.2" or "abc" give -1. A
     * genuine -1 cannot be told apart from a parse failure.
     */
    public int toInt(Object para){
        try {
            return Integer.valueOf(para.toString());
        }catch (NumberFormatException exception){
            return -1;
        }
    }

    /**
     * The numeric code is sent as a string, e.g. InterfaceNotExist goes out as "1".
     */
    public void sendFailure(XLXEngineErrType errCode){
        if (engineType ==XLXEngineType.RN){
            XLXRNEngineManager.shared().sendEventMsg(this,String.valueOf(errCode.getCode()), XLXECallbackType.Failure);
        }else if (engineType == XLXEngineType.H5){

        }
    }

    /**
     * A null result becomes an empty map, so the receiver always gets an object.
     */
    public void sendSuccess(Object para){
        if (para == null){
            para = new HashMap<>();
        }
        if (engineType ==XLXEngineType.RN){
            XLXRNEngineManager.shared().sendEventMsg(this,para, XLXECallbackType.Success);
        }else if (engineType == XLXEngineType.H5){

        }
    }
}
