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
        int type = ReachabilityManager.getNetworkType(engineBridge.reactContext);
        switch (type) {
            case 2:
                engineBridge.sendSuccess("wifi");
                break;
            case 1:
                engineBridge.sendSuccess("4G");
                break;
            case 0:
                engineBridge.sendSuccess("nonet");
                break;
            default:
                engineBridge.sendSuccess("unknown");
                break;
        }
    }
}
