/*
 * Holds one HTTP request's settings and turns them into an OkHttp Request. buildRequest copies the
 * headers, appends a User-Agent, asks buildRequestBody for a body encoded according to
 * contentType, and then has applyMethod set the verb. XLXUploader stores the running Call in the
 * call field and calls reset once a response or failure arrives, so a reused config comes back
 * with empty headers and params. cancel clears the callbacks before it cancels the stored call.
 */
package com.brirodor.Engine.API.Upload;

import com.rallalia.ZJBaseUtils.File.ZJFileManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/* 网络请求配置 */
public class XLXNetConfig {
    public String              url;            // 请求地址
    public String              method;         // 请求方式
    public String              contentType;    // 内容类型
    public Map<String, String> headers;        // 请求头
    public Map<String, Object> params;         // 请求参数
    public String              filePath   = null;    // 文件路径
    public String              body       = null;    // 纯文本内容
    /* ===== 监听器 ===== */
    public XLXNetSuccessListenter  successListener  = null;
    public XLXNetFailureListenter  failureListener  = null;
    public XLXNetProgressListener  progressListener = null;
    public XLXNetFormDataListenter formDataListener = null;
    public Call                    call             = null;  // 请求任务
    /**
     * Defaults to an empty URL and a form-urlencoded POST, with fresh mutable maps so callers can
     * put entries straight into headers and params.
     */
    public XLXNetConfig() {
        this.url = "";
        this.method = XLXNetHTTPMethod.POST;
        this.contentType = XLXNetContentType.wwwFormUrlencoded;
        this.headers = new HashMap<>();
        this.params = new HashMap<>();
    }

    /**
     * The given maps are kept by reference, so reset later clears the caller's own maps.
     */
    public XLXNetConfig(String url, String method, String contentType,
                        Map<String, String> headers, Map<String, Object> params) {
        this.url = url;
        this.method = method;
        this.contentType = contentType;
        this.headers = headers;
        this.params = params;
    }

    /* 清空所有参数 */
    public void reset() {
        successListener = null;
        successListener = null;
        failureListener = null;
        formDataListener = null;
        if (headers != null) {
            headers.clear();
        }
        if (params != null) {
            params.clear();
        }
        filePath = null;
        body     = null;
        call     = null;
    }

    /* 构建 multipart/form-data 请求体 */
    public RequestBody buildMultipartBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        /* 遍历填充 params 中的键值对 */
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // A form-data listener receives the builder already holding the params and replaces the
        // default file part. When it is set, filePath and body are ignored.
        if (formDataListener != null) {
            builder = formDataListener.configure(builder);
        } else if (contentType.equals(XLXNetContentType.MultipartForm)) {
            // A file path takes priority over body text. A path to a missing file returns null,
            // which leaves the request with no body and no verb call in applyMethod.
            if (filePath != null) {
                File file = new File(filePath);
                if (!file.exists()) {
                    return null;
                }
                MediaType mediaType = MediaType.parse(ZJFileManager.getMimeType(file));
                RequestBody fileBody = RequestBody.create(mediaType, file);
                builder.addFormDataPart("file", file.getName(), fileBody);
            } else if (body != null) {
                builder.addFormDataPart("file", body);
            }
        }
        /* 自定义RequestBody */
        return new XLXNetMultipartBody(builder.build(), progressListener);
    }

    /* 构建 x-www-form-urlencoded 请求体 */
    public RequestBody buildFormBody() {
        FormBody.Builder builder = new FormBody.Builder();
        /* 遍历填充 params 中的键值对 */
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }

    /* 构建 application/json 请求体 */
    public RequestBody buildJsonBody() {
        JSONObject bodyJson = new JSONObject(params);
        String bodyString = bodyJson.toString();
        return RequestBody.create(MediaType.parse(contentType), bodyString);
    }

    public void resume() {
        if (call == null) {
            return;
        }
    }

    /* 构建 RequestBody */
    public RequestBody buildRequestBody() {
        RequestBody body = null;
        // Matching uses ==, so contentType must hold the XLXNetContentType constant itself. A
        // string with the same text that is built at runtime falls through to the default form
        // branch.
        if (contentType == XLXNetContentType.wwwFormUrlencoded) {
            /* 返回 "x-www-form-urlencoded" 请求体 */
            body = this.buildFormBody();
        } else if (contentType == XLXNetContentType.JSONEncoding) {
            /* 返回 "application/json" 请求体 */
            body = this.buildJsonBody();
        } else if (contentType == XLXNetContentType.MultipartForm) {
            /* 返回 "multipart/form-data" 请求体 */
            body = this.buildMultipartBody();
        } else if (contentType == XLXNetContentType.textHtml) {
            // A null body is sent as empty text.
            String text = this.body == null ? "" : this.body;
            body = RequestBody.create(MediaType.parse(this.contentType), text);
        } else {
            /* 默认 x-www-form-urlencoded */
            body = this.buildFormBody();
        }
        return body;
    }

    /* 取消请求 */
    public void cancel() {
        if (call == null) {
            return;
        }
        // OkHttp reports a cancelled enqueued call through onFailure. Because the listeners are
        // nulled first, the uploader's callback skips the failure listener.
        progressListener = null;
        successListener  = null;
        failureListener  = null;
        call.cancel();
    }

    /* 填充 method */
    public Request.Builder applyMethod(Request.Builder builder, RequestBody body) {
        // With a null body no verb is set, and OkHttp's builder keeps its default GET. A method
        // string outside the five constants also leaves GET in place.
        if (builder != null && body != null) {
            if (method.equals(XLXNetHTTPMethod.GET)) {
                builder.get();
            } else if (method.equals(XLXNetHTTPMethod.POST)) {
                builder.post(body);
            } else if (method.equals(XLXNetHTTPMethod.DELETE)) {
                builder.delete(body);
            } else if (method.equals(XLXNetHTTPMethod.PUT)) {
                builder.put(body);
            } else if (method.equals(XLXNetHTTPMethod.PATCH)) {
                builder.patch(body);
            }
        }
        return builder;
    }

    /* 构建 Request */
    public Request buildRequest() {
        Request.Builder builder = new Request.Builder();
        // If url is null, builder.url is skipped and OkHttp's build then throws because no URL was
        // set.
        if (this.url != null) {
            builder.url(this.url);
        }

        /* 填充请求头 headers */
        Headers.Builder headersBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        // Headers.Builder.add appends, so a User-Agent supplied by the caller is sent alongside
        // this one rather than replaced.
        headersBuilder.add("User-Agent", "android");
        builder.headers(headersBuilder.build());

        /* RequestBody */
        RequestBody body = this.buildRequestBody();
        builder = applyMethod(builder, body);
        return builder.build();
    }

    public void suspend() {
        if (call == null) {
            return;
        }
    }
}
