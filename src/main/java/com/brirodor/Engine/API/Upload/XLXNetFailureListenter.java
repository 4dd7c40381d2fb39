/*
 * Receives the call and error when an upload request fails.
 */
package com.brirodor.Engine.API.Upload;

import java.io.IOException;

import okhttp3.Call;

public interface XLXNetFailureListenter {
    void onFailure(Call call, IOException e);
}
