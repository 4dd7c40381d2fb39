/*
 * Wraps another RequestBody so that every chunk OkHttp writes passes through a counting sink. That
 * sink reports the total length and the bytes written so far to a progress listener. Length and
 * media type come from the wrapped body, and writeTo caches the length before counting starts.
 */
package com.brirodor.Engine.API.Upload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/* 自定义包装RequestBody，实现上传进度 */
public class XLXNetMultipartBody extends RequestBody {
    /**
     * 实际的待包装请求体
     */
    private RequestBody         body;
    /**
     * 进度回调接口
     */
    private XLXNetProgressListener progressListener;
    /* 当前写入字节数 */
    private long                bytesWritten;
    /* 总字节长度 */
    private long                contentLength;

    public XLXNetMultipartBody(RequestBody body, XLXNetProgressListener progressListener) {
        this.body             = body;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Nullable
    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    /* 重写调用实际的响应体的writeTo方法 */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Cached so that each progress report reuses it. It is -1 if the wrapped body reports an
        // unknown length.
        contentLength = contentLength();

        /* 自定义的Sink */
        CountingSink progressSink = new CountingSink(sink);

        /* 将自定义Sink包装成一个BufferedSink */
        BufferedSink bufferedSink = Okio.buffer(progressSink);
        body.writeTo(bufferedSink);
        // The flush pushes the last buffered bytes through CountingSink, so the final report
        // reaches the full length.
        bufferedSink.flush();
    }

    /**
     * 自定义Sink
     */
    private class CountingSink extends ForwardingSink {
        public CountingSink(Sink delegate) {
            super(delegate);
        }

        /**
         * Bytes are counted before they are forwarded, and the count accumulates on the instance.
         * For example, writes of 8192, 8192 and 1000 bytes on a 17384-byte body report 8192, 16384
         * and 17384.
         */
        @Override
        public void write(@NonNull Buffer source, long byteCount) throws IOException {
            /* 累加当前写入字节数 (当前传输大小) */
            bytesWritten = bytesWritten + byteCount;
            /* 进度回调 */
            if (progressListener != null) {
                progressListener.onProgress(contentLength, bytesWritten);
            }
            super.write(source, byteCount);
        }
    }
}
