/*
 * Keeps one shared registry of RNZJGLMonitor views keyed by each monitor's hashCode, so that other
 * code can find a monitor from that integer id. The instance is created lazily under a lock, but
 * the map itself is a plain HashMap.
 */
package com.rallalia.rn.manager;

import com.rallalia.rn.view.RNZJGLMonitor;

import java.util.HashMap;
import java.util.Map;

public class RNMonitorManager {
    private static RNMonitorManager instance;

    public static synchronized RNMonitorManager getInstance() {
        if (instance == null) {
            instance = new RNMonitorManager();
        }
        return instance;
    }

    public Map<Integer,RNZJGLMonitor> monitors = new HashMap<>();

    public void addMonitor(RNZJGLMonitor monitor){
        if(monitor == null){ return; }
        // A null monitor is ignored, and adding the same monitor again replaces its entry.
        monitors.put(monitor.hashCode(), monitor);

    }

    public RNZJGLMonitor getMonitor(int viewId){
        // Returns null when no monitor is stored under that id.
        return monitors.get(viewId);
    }

    public void removeMonitor(int viewId){
        monitors.remove(viewId);
    }
}
