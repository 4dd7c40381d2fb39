/*
 * Sends an XLXNetConfig asynchronously through OkHttp, reusing one lazily built client with
 * 30-second connect and read timeouts and a 120-second write timeout. The config's listeners
 * receive the outcome, after which the config is reset.
 */
package com.brirodor.Engine.API.Upload;

import com.brirodor.Engine.API.XLXEBaseModule;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/* 网络上传 */
public class XLXUploader extends XLXEBaseModule {

    public static final String TAG = "XLXUploader";
    /* 网络请求载体 */
    private OkHttpClient httpClient = null;
    private XLXNetConfig config = null;

    /* 创建并配置 OkHttpClient */
    private OkHttpClient createHttpClient() {
        if (httpClient != null) {
            return httpClient;
        }
        httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)   // 连接超时
                .readTimeout(30, TimeUnit.SECONDS)      // 读取超时
                .writeTimeout(120, TimeUnit.SECONDS)    // 写入超时
                .build();
        return httpClient;
    }

    /* 上传 */
    public void upload(XLXNetConfig netConfig) {
        upload(netConfig, null);
    }

    /**
     * A non-null client replaces the shared one for this request only, though the shared client is
     * still created. The resulting Call is stored on netConfig so that its cancel method can reach
     * it.
     */
    public void upload(XLXNetConfig netConfig, OkHttpClient httpClnt) {
        /* 保留请求信息 */
        if (netConfig == null) {
            return;
        }
        config = netConfig;
        /* 创建 OkHttpClient */
        createHttpClient();

        /* 构造请求，发起异步请求任务 */
        Call call = netConfig.call = (httpClnt == null ? httpClient : httpClnt).newCall(config.buildRequest());
        // Callbacks run on OkHttp's dispatcher thread, not the caller's. Each one calls reset
        // after its listener, so a listener must read what it needs from the config before it
        // returns.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (netConfig.failureListener != null) {
                    netConfig.failureListener.onFailure(call, e);
                }
                netConfig.reset();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (netConfig.successListener != null) {
                    netConfig.successListener.onSuccess(call, response);
                }
                netConfig.reset();
            }
        });
    }
}
