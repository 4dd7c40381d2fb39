// Stand-in for JPush's JPushUPSManager: registers the app with its JPush app key (once the user
// has allowed JPush, see JCollectionAuth) and makes the registration ID from the key, the package
// name and the device's ANDROID_ID; answers the callback on the main thread, then, as the SDK
// does, tells the app's JPushMessageService that it registered and connected.
package cn.jpush.android.ups;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.service.JPushMessageService;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class JPushUPSManager {
    /** The return code for a missing app key or a JPush not allowed to run. */
    private static final int ERROR = -1;

    public static void registerToken(Context context, String appKey, String appId, String appSecret,
                                     UPSRegisterCallBack callback) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appKey) || !JCollectionAuth.isAuth(app)) {
                callback.onResult(new TokenResult(null, ERROR));
                return;
            }
            String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = "jpush/" + appKey + "/" + app.getPackageName() + "/" + device;
            String id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 19);
            app.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("registrationId", id).apply();
            callback.onResult(new TokenResult(id, 0));
            JPushMessageService.deliver(app, "onRegister", id);
            JPushMessageService.deliver(app, "onConnected", true);
        });
    }
}
