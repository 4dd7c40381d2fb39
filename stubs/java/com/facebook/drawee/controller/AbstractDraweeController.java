// Stand-in for Fresco's drawee controller: once attached to a holder it fetches its request
// through the pipeline and tells its listener, on the main thread, when the image is set.
package com.facebook.drawee.controller;

import android.os.Handler;
import android.os.Looper;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

public class AbstractDraweeController {
    private final ImagePipeline mPipeline;
    private ImageRequest mImageRequest;
    private ControllerListener mListener;

    public AbstractDraweeController(ImagePipeline pipeline) {
        mPipeline = pipeline;
    }

    public void initialize(ImageRequest imageRequest, ControllerListener listener) {
        mImageRequest = imageRequest;
        mListener = listener;
    }

    public void onAttach() {
        final ImageRequest request = mImageRequest;
        final ControllerListener listener = mListener;
        if (request == null) {
            return;
        }
        final DataSource<CloseableReference<CloseableImage>> source = mPipeline.fetchDecodedImage(request, this);
        new Thread(() -> {
            CloseableReference<CloseableImage> image = source.getResult();
            // A failed fetch tells the listener nothing here, while Fresco calls its onFailure.
            if (image != null && listener != null) {
                new Handler(Looper.getMainLooper()).post(() ->
                        listener.onFinalImageSet(request.getSourceUri().toString(), image.get(), null));
            }
        }).start();
    }
}
