/*
 * Exposes DownloadUtil to React Native JavaScript under the module's class name. A script gets an
 * id from requestDownloadId and passes it to requestDownload. That promise settles with the saved
 * file path or the error message. With the same id the script can poll requestDownloadProcess or
 * call cancelDownload. Promises are settled on the UI thread through UiThreadUtil.
 */
package com.brivofen.libdownload;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

import java.io.File;

////////////////////////////////////下载/////////////////////////////////////////
public class IFYDownloadModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;

    public IFYDownloadModule(ReactApplicationContext reactContext){
        this.reactContext = reactContext;
    }


    @NonNull
    @Override
    public String getName() {
        return IFYDownloadModule.class.getSimpleName();
    }

    @ReactMethod
    public void cancelDownload(int taskId){
        DownloadUtil.getInstance().cancel(taskId);
    }
    @ReactMethod
    public void requestDownloadProcess(int taskId, Callback callback){
        int p = DownloadUtil.getInstance().getProgress(taskId);
        callback.invoke(p);
    }
    @ReactMethod
    public void requestDownloadId(Promise promise){
        int id = DownloadUtil.getInstance().acquireId();
        if(id != -1) {
            promise.resolve(id);
        }else{
            // Rejects with an empty code when the id table has no free slot.
            promise.reject("","request task id failt...");
        }
    }
    @ReactMethod
    public void requestDownload(int taskId, String url, String path, Promise promise) {
        // Each download gets its own listener, so each promise settles only for its own task.
        SimpleListener listener = new SimpleListener();
        listener.promise = promise;
        DownloadUtil.getInstance().startDownload(taskId, url, path, listener);
    }

    private class SimpleListener implements DownloadUtil.OnDownloadListener {
        Promise promise = null;

        /**
         * Progress is not forwarded here; progress is read through requestDownloadProcess.
         */
        @Override
        public void onProgress(int taskId,int progress) {
        }

        @Override
        public void onComplete(int taskId, File file) {
            String path = file.getPath();
            if (promise != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.resolve(path);
                    }
                });
            }
        }

        @Override
        public void onError(int taskId, Exception e) {
            // The message is read before posting, so the runnable captures only a string.
            String msg = e.getMessage();
            if (promise != null) {
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        promise.reject("",msg);
                    }
                });
            }
        }
    }
}
