// Stand-in for Fresco, React Native's image library: the entry point to the pipeline and to
// controller builders. React Native's runtime stand-in initialises it, as React Native does.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

public class Fresco {
    private static ImagePipeline sImagePipeline;

    public static synchronized void initialize(Context context) {
        sImagePipeline = new ImagePipeline(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static synchronized ImagePipeline getImagePipeline() {
        if (sImagePipeline == null) {
            throw new NullPointerException("Fresco was not initialized!");
        }
        return sImagePipeline;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder(getImagePipeline());
    }
}
