/*
 * Reports the device's current network type to the engine as one of four fixed strings.
 */
package com.brirodor.Engine.API;

import com.rallalia.ZJBaseUtils.Net.ReachabilityManager;
import com.brirodor.Engine.XLXEMethod;
import com.brirodor.Engine.XLXEngineBridge;

public class XLXNet extends XLXEBaseModule {
    // ============================
    // === Applet methods
    // ============================

    @XLXEMethod
    public void getNetType(XLXEngineBridge engineBridge) {
        // Every mobile connection is reported as "4G" whatever its generation, and any type other
        // than the three constants becomes "unknown".
        int type = ReachabilityManager.getNetworkType(engineBridge.reactContext);
        switch (type) {
            case ReachabilityManager.NETWORK_WIFI:
                engineBridge.sendSuccess("wifi");
                break;
            case ReachabilityManager.NETWORK_MOBILE:
                engineBridge.sendSuccess("4G");
                break;
            case ReachabilityManager.NETWORK_NONE:
                engineBridge.sendSuccess("nonet");
                break;
            default:
                engineBridge.sendSuccess("unknown");
                break;
        }
    }
}
