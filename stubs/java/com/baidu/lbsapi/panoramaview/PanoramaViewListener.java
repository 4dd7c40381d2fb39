// Stand-in for the Baidu panorama SDK's PanoramaViewListener: what a PanoramaView reports.
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
    void onMessage(String message, int messageCode);

    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onDescriptionLoadEnd(String json);

    void onCustomMarkerClick(String key);

    void onMoveStart();

    void onMoveEnd();
}
