/*
 * Adds React Native image support to a video monitor view. Each instance registers itself with the
 * RNMonitorManager singleton on construction and leaves it in unregister. setImage takes the "uri"
 * entry of a React map: http, https, file and asset URIs are fetched through Fresco while a
 * controller with imageListener is set on a static holder, and any other string is looked up as a
 * drawable resource name. When the controller reports its final image, the listener pulls the
 * bitmap from the fetch that setImage started and hands it to displayBitmap.
 */
package com.rallalia.rn.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.rallalia.rn.manager.RNMonitorManager;
import com.rallalia.zjmediaplayer.Video.ZJGLMonitor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReadableMap;

import javax.annotation.Nullable;

public class RNZJGLMonitor extends ZJGLMonitor {
    /**
     * Decoded-image fetch started by the last setImage call; imageListener reads its result and
     * closes it.
     */
    private DataSource<CloseableReference<CloseableImage>> pendingFetch = null;
    /**
     * Static, so every instance shares one holder, and each setImage call from any instance
     * replaces the controller set by the one before.
     */
    private static DraweeHolder<?> sharedHolder = new DraweeHolder<>();
    /**
     * Listener registered from outside; unregister detaches it from the view and clears the field.
     */
    public View.OnAttachStateChangeListener attachListener = null;

    public RNZJGLMonitor(Context context) {
        super(context);
        // Registered under the instance itself, while unregister removes it by hash code.
        RNMonitorManager.getInstance().addMonitor(this);
    }

    public RNZJGLMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        RNMonitorManager.getInstance().addMonitor(this);
    }

    public RNZJGLMonitor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        RNMonitorManager.getInstance().addMonitor(this);
    }

    public void unregister(){
        RNMonitorManager.getInstance().removeMonitor(this.hashCode());

        if (null!=attachListener){
            this.removeOnAttachStateChangeListener(attachListener);
            attachListener = null;
        }

    }

    public void setImage(ReadableMap uriMap) {
        String uri = uriMap.getString("uri");
        // TextUtils.isEmpty covers both a null and an empty entry, so either case changes nothing.
        if (!TextUtils.isEmpty(uri)) {

            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).build();
                // Passing this as the caller context starts a second decode of the same request;
                // its data source is what the listener later reads.
                pendingFetch= Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);

                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
                ControllerListener<ImageInfo> listener = this.imageListener;
                controllerBuilder.setControllerListener(listener);
                // The holder's current controller is handed in as the old one so the builder can
                // reuse it.
                controllerBuilder.setOldController(sharedHolder.getController());
                AbstractDraweeController controller = controllerBuilder.build();
                sharedHolder.setController(controller);
            } else if ( uri.startsWith("file://") || uri.startsWith("asset:///")) {
                // Local files and bundled assets follow the same path as remote URLs.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).build();
                pendingFetch = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);

                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest);
                ControllerListener<ImageInfo> listener = this.imageListener;
                controllerBuilder.setControllerListener(listener);
                controllerBuilder.setOldController(sharedHolder.getController());
                AbstractDraweeController controller = controllerBuilder.build();
                sharedHolder.setController(controller);
            } else {
                // Anything else is treated as the name of a drawable resource.
                Resources resources = this.getResources();
                Context context = this.getContext();
                String packageName = context.getPackageName();
                // getIdentifier returns 0 when no drawable has that name; the null check below
                // then skips display if nothing decodes.
                int resourceId = resources.getIdentifier(uri, "drawable", packageName);
                Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
                if (bitmap != null) {
                    this.displayBitmap(bitmap);
                }
            }
        }
    }


    /**
     * Called once the shared holder's controller has its final image; it reads pendingFetch rather
     * than the supplied ImageInfo, so pendingFetch must already be set, which setImage does before
     * building the controller.
     */
    private final ControllerListener<ImageInfo> imageListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            CloseableReference<CloseableImage> imageReference = null;
            try {
                imageReference = pendingFetch.getResult();
                if (imageReference != null) {
                    CloseableImage image = imageReference.get();

                    // Only static bitmaps are shown; animated or other image kinds are ignored.
                    if (image != null && image instanceof CloseableStaticBitmap) {
                        CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                        Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                        if (bitmap != null) {
                            displayBitmap(bitmap);
                        }
                    }
                }
            } finally {
                // Both the data source and the image reference are released after every call,
                // whether or not a bitmap was shown.
                pendingFetch.close();
                if (imageReference != null) {
                    CloseableReference.closeSafely(imageReference);
                }
            }
        }
    };

}
