// Stand-in for HMS Core's HmsInstanceId: hands out the push token of this app on this device for
// an HMS app id, made from the app id, the package name and the device's ANDROID_ID.
package com.huawei.hms.aaid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** The token for the app id and the scope "HCM" (push); no app id or another scope fails. */
    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException(907135000, "app id is empty");
        }
        if (!"HCM".equals(scope)) {
            throw new ApiException(907135000, "scope not supported: " + scope);
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "hms/" + appId + "/" + context.getPackageName() + "/" + device;
        // Derived locally with no network call, unlike HMS Core, which obtains the token from its
        // servers.
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
