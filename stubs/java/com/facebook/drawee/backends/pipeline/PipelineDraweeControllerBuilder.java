// Stand-in for Fresco's PipelineDraweeControllerBuilder: builds a controller for one request.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {
    private final ImagePipeline mPipeline;
    private ImageRequest mImageRequest;
    private ControllerListener mControllerListener;
    private AbstractDraweeController mOldController;

    PipelineDraweeControllerBuilder(ImagePipeline pipeline) {
        mPipeline = pipeline;
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        mImageRequest = imageRequest;
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener controllerListener) {
        mControllerListener = controllerListener;
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(AbstractDraweeController oldController) {
        mOldController = oldController;
        return this;
    }

    /** Reuses the old controller when one is given, as Fresco does. */
    public AbstractDraweeController build() {
        AbstractDraweeController controller = mOldController != null ? mOldController : new AbstractDraweeController(mPipeline);
        controller.initialize(mImageRequest, mControllerListener);
        return controller;
    }
}
