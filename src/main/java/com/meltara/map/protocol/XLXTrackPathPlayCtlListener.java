/*
 * Receives track playback position updates, with heading angle and point index, and completion.
 */
package com.meltara.map.protocol;

public interface XLXTrackPathPlayCtlListener {
    void onPlayPositionChanged(double lat, double lng, double angle,int pointIndex);
    void onPlayFinished();
}
