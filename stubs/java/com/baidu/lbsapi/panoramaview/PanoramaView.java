// Stand-in for the Baidu panorama SDK's PanoramaView: a FrameLayout that keeps its settings and
// lifecycle state but holds no panorama data, so every setPanorama(lon, lat) reports, on the main
// looper after the call, a load begin and then a load error as JSON {"code":404,"error":...}
// ("no panorama here"). A destroyed view ignores calls.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import org.json.JSONObject;

import java.util.Locale;

public class PanoramaView extends FrameLayout {
    public enum ImageDefinition { ImageDefinitionMiddle }

    static final int ERROR_NO_PANORAMA = 404;

    private ImageDefinition imageLevel = ImageDefinition.ImageDefinitionMiddle;
    private PanoramaViewListener listener;
    private boolean showTopoLink = false;
    private boolean resumed = true;
    private boolean destroyed = false;

    public PanoramaView(Context context) {
        super(context);
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
        imageLevel = level;
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void setShowTopoLink(boolean show) {
        showTopoLink = show;
    }

    public void setPanorama(double longitude, double latitude) {
        if (destroyed) {
            return;
        }
        String message = String.format(Locale.US, "no panorama here (%.6f, %.6f)", longitude, latitude);
        String error = "{\"code\":" + ERROR_NO_PANORAMA + ",\"error\":" + JSONObject.quote(message) + "}";
        new Handler(Looper.getMainLooper()).post(() -> {
            PanoramaViewListener current = listener;
            if (destroyed || current == null) {
                return;
            }
            current.onLoadPanoramaBegin();
            current.onLoadPanoramaError(error);
        });
    }

    public void onResume() {
        resumed = !destroyed;
    }

    public void onPause() {
        resumed = false;
    }

    public void destroy() {
        destroyed = true;
        resumed = false;
        listener = null;
    }
}
