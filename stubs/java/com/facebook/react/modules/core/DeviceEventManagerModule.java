// Stand-in for React Native's DeviceEventManagerModule: only the JS emitter interface, whose calls
// the bridge stand-in keeps (CatalystInstance.getEvents).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
