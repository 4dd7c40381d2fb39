/*
 * Exposes file uploads to React Native JavaScript and tracks each one by a numeric tag. The JS
 * upload call builds a multipart POST config, emits a start event with the tag, and passes it to
 * the listener overload. That overload wraps completion so the tag leaves the map, then calls the
 * base upload, which registers the config and starts an XLXUploader. Progress events go out
 * through sendEventWithName, and the promise resolves or rejects when the upload ends. cancel,
 * suspend and resume act on tracked configs by tag.
 */
package com.brirodor.Engine.API;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.brirodor.Engine.API.Upload.XLXNetConfig;
import com.brirodor.Engine.API.Upload.XLXNetFailureListenter;
import com.brirodor.Engine.API.Upload.XLXNetProgressListener;
import com.brirodor.Engine.API.Upload.XLXNetSuccessListenter;
import com.brirodor.Engine.API.Upload.XLXUploader;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 网络管理
 *
 *
 */
@SuppressWarnings("all")
public class XLXUploadManager
        extends ReactContextBaseJavaModule
{
    /**
     * Event names sent to JavaScript when an upload starts and on each progress step. getConstants
     * exposes them under the same names, so the JS side can subscribe without hard-coding strings.
     */
    public final static String kOnSendNetEventStartTagId = "onSendNetEventStartTagId";
    public final static String kOnSendNetEventProgressInfo = "onSendNetEventProgressInfo";

    /**
     * Uploads in flight, keyed by the decimal string of the config's hashCode, which is also the
     * tagId handed to JS. cancel, suspend and resume look entries up here.
     */
    private Map<String, XLXNetConfig> dataMap = new HashMap<>();
    /**
     * Set from JS through isListener; while it is false no event is emitted, neither start nor
     * progress.
     */
    private boolean isListener = false;

    private ReactContext mReactContext = null;

    private static XLXUploadManager mInstance = null;
    /**
     * Lazily builds one instance with the no-argument constructor. That instance has no React
     * context, so sendEventWithName never emits through it.
     */
    public static synchronized XLXUploadManager shared()
    {
        if(mInstance == null)
        {
            mInstance = new XLXUploadManager();
        }
        return mInstance;
    }

    public XLXUploadManager()
    {
        super();
    }

    public XLXUploadManager(ReactApplicationContext reactContext)
    {
        super(reactContext);
        mReactContext = reactContext;
    }

    @NonNull
    @Override
    public String getName()
    {
        return "XLXUploadManager";
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants()
    {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(kOnSendNetEventStartTagId, kOnSendNetEventStartTagId);
        constants.put(kOnSendNetEventProgressInfo, kOnSendNetEventProgressInfo);
        return constants;
    }

    /**
     * Registers the config under its hash and starts an XLXUploader for it. It returns the hash as
     * the tag id, or 0 when the config is null. Only the listener overload removes the entry
     * again.
     */
    public int upload(XLXNetConfig netConfig, OkHttpClient httpClient)
    {
        if(netConfig == null)
        {
            return 0;
        }
        dataMap.put(String.valueOf(netConfig.hashCode()), netConfig);
        XLXUploader uploader = new XLXUploader();

        uploader.upload(netConfig);

        return netConfig.hashCode();
    }

    public int upload(XLXNetConfig netConfig, OkHttpClient httpClient
            , XLXNetProgressListener progressListener, final XLXNetSuccessListenter successListenter, final XLXNetFailureListenter failureListener)
    {
        if(netConfig == null)
        {
            return 0;
        }
        // The tag is taken before the listeners are replaced, so the success and failure wrappers
        // remove the same key that the base upload registers.
        final String tagId = String.valueOf(netConfig.hashCode());
        // Each caller listener is wrapped so the entry leaves dataMap first and the caller is told
        // afterwards. The removal still happens when the caller listener is null.
        netConfig.successListener = new XLXNetSuccessListenter()
        {
            @Override
            public void onSuccess(Call call, Response response)
            {
                dataMap.remove(tagId);
                if(successListenter != null)
                {
                    successListenter.onSuccess(call, response);
                }
            }
        };
        netConfig.failureListener = new XLXNetFailureListenter()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                dataMap.remove(tagId);
                if(failureListener != null)
                {
                    failureListener.onFailure(call,e);
                }
            }
        };
        // Progress is passed through unwrapped, since a progress step does not end the upload.
        netConfig.progressListener = progressListener;
        upload(netConfig,null);
        return netConfig.hashCode();
    }
    @ReactMethod
    public void isListener(boolean isListener)
    {
        this.isListener = isListener;
    }
    public void sendEventWithName(String eventName,Object data){
        // Emitting needs both a React context, set only by the ReactApplicationContext
        // constructor, and isListener true. Any exception thrown while emitting is swallowed, so a
        // failed event does not stop the upload.
        if (mReactContext != null && isListener){
            try
            {
                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, data);
            }catch (Exception e){

            }
        }
    }
    @ReactMethod
    public void upload(ReadableMap params, Promise promise)
    {
        // Needs both url and filePath; if either is missing the method returns before any event or
        // upload. All params, including these two, are also passed as the config's map for the
        // multipart POST.
        if(!params.hasKey("url"))
        {
            return;
        }
        String url = params.getString("url");
        if(!params.hasKey("filePath"))
        {
            return;
        }
        final String filePath = params.getString("filePath");
        final XLXNetConfig config = new XLXNetConfig(url, "POST", "multipart/form-data;", null, params.toHashMap());
        config.filePath = filePath;

        // The start event carries the tagId, so JS can call cancel, suspend or resume before the
        // promise settles.
        WritableMap data = Arguments.createMap();
        data.putInt("tagId", config.hashCode());
        data.putString("filePath", filePath);
        sendEventWithName(kOnSendNetEventStartTagId, data);
        upload(config, null, new XLXNetProgressListener()
        {
            @Override
            public void onProgress(long totalCount, long completedCount)
            {
                if(isListener == false)
                {
                    return;
                }

                WritableMap data = Arguments.createMap();
                data.putInt("tagId", config.hashCode());
                data.putString("filePath", filePath);
                // Totals are narrowed from long to int to fit the JS map.
                data.putInt("totalCount",(int)totalCount);
                data.putInt("completedCount",(int)completedCount);
                sendEventWithName(kOnSendNetEventProgressInfo,data);
            }
        }, new XLXNetSuccessListenter()
        {
            @Override
            public void onSuccess(Call call, Response rsp)
            {
                WritableMap data = Arguments.createMap();
                data.putInt("tagId", config.hashCode());
                data.putString("filePath", filePath);
                if(promise!=null)
                {
                    promise.resolve(data);
                }
            }
        }, new XLXNetFailureListenter()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                WritableMap data = Arguments.createMap();
                data.putInt("tagId", config.hashCode());
                data.putString("filePath", filePath);
                if(promise!=null)
                {
                    // Failure rejects with code "-1" and the IO exception's localized message,
                    // while success resolves with the tagId and filePath.
                    promise.reject("-1", e.getLocalizedMessage());
                }
            }
        });
    }
    @ReactMethod
    public void cancelAll()
    {
        // Cancels every tracked upload, then empties the map in one step after the loop.
        Collection<XLXNetConfig> configs = dataMap.values();
        for(XLXNetConfig config : configs)
        {
            config.cancel();
        }
        dataMap.clear();
    }
    @ReactMethod
    public void cancel(int tagId)
    {
        // Unknown or finished tags are ignored. cancel also drops the entry, while suspend and
        // resume below leave it in place so the same tag keeps working.
        XLXNetConfig config = dataMap.get(String.valueOf(tagId));
        if(config == null)
        {
            return;
        }
        config.cancel();
        dataMap.remove(String.valueOf(tagId));
    }
    @ReactMethod
    public void suspend(int tagId)
    {
        XLXNetConfig config = dataMap.get(String.valueOf(tagId));
        if(config == null)
        {
            return;
        }
        config.suspend();
    }
    @ReactMethod
    public void resume(int tagId)
    {
        XLXNetConfig config = dataMap.get(String.valueOf(tagId));
        if(config == null)
        {
            return;
        }
        config.resume();
    }
}
