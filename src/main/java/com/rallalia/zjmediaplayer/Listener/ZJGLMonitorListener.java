/*
 * Callback that hands over a snapshot bitmap with the monitor that produced it.
 */
package com.rallalia.zjmediaplayer.Listener;

import android.graphics.Bitmap;

import com.rallalia.zjmediaplayer.Video.ZJGLMonitor;

public interface ZJGLMonitorListener {
    void didSnapshot(ZJGLMonitor monitor, Bitmap bitmap);
}
