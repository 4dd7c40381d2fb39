/*
 * Receives the total byte length and the bytes written so far during an upload.
 */
package com.brirodor.Engine.API.Upload;

/* 文件上传进度回调接口 */
public interface XLXNetProgressListener {
    void onProgress(long total, long current);
}
