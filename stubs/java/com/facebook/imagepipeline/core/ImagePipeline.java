// Stand-in for Fresco's ImagePipeline: fetches and decodes an image from http(s), file:// or
// asset:/// on a worker thread (network through OkHttp); a failed fetch gives a null result.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImagePipeline {
    private final Context mContext;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final OkHttpClient mClient = new OkHttpClient();

    public ImagePipeline(Context context) {
        mContext = context;
    }

    /**
     * Each call fetches and decodes anew, with none of Fresco's memory or disk caches.
     */
    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest imageRequest, Object callerContext) {
        Uri uri = imageRequest.getSourceUri();
        return new DataSource<>(mExecutor.submit(() -> {
            Bitmap bitmap = decode(uri);
            return bitmap == null ? null : CloseableReference.<CloseableImage>of(new CloseableStaticBitmap(bitmap));
        }));
    }

    private Bitmap decode(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            try (InputStream in = new FileInputStream(uri.getPath())) {
                return BitmapFactory.decodeStream(in);
            }
        }
        if ("asset".equals(scheme)) {
            try (InputStream in = mContext.getAssets().open(uri.getPath().substring(1))) {
                return BitmapFactory.decodeStream(in);
            }
        }
        try (Response response = mClient.newCall(new Request.Builder().url(uri.toString()).build()).execute()) {
            return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
        }
    }
}
