/*
 * Lets callers add their own parts to a multipart builder, replacing the default file part.
 */
package com.brirodor.Engine.API.Upload;

import okhttp3.MultipartBody;

public interface XLXNetFormDataListenter {
    MultipartBody.Builder configure(MultipartBody.Builder builder);
}
