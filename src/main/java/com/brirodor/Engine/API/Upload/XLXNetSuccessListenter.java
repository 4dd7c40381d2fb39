/*
 * Receives the call and response when an upload request completes.
 */
package com.brirodor.Engine.API.Upload;

import okhttp3.Call;
import okhttp3.Response;

public interface XLXNetSuccessListenter {
    void onSuccess(Call call, Response response);
}
