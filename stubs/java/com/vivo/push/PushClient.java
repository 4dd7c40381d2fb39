// Stand-in for vivo's PushClient: checks the app's vivo keys, turns push on and makes the regId
// from the app id, the package name and the device's ANDROID_ID, which it delivers as the SDK does,
// through a broadcast to the app's OpenClientPushMessageReceiver (com.vivo.pushclient.action.RECEIVE);
// keeps alias and topics.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.vivo.push.util.VivoPushException;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class PushClient {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String KEY_REG_ID = "reg_id";
    /** The SDK's state code for push not turned on (initialize was not called or failed). */
    private static final int STATE_NOT_INITIALIZED = 101;
    private static PushClient instance;

    private final Context context;
    private String appId;
    private String regId;
    private String alias;
    private final Set<String> topics = new HashSet<>();

    private PushClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    /** Reads the vivo api key and app id that the manifest declares; without them push cannot start. */
    public void initialize() throws VivoPushException {
        Bundle meta;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new VivoPushException(e.getMessage());
        }
        Object key = meta == null ? null : meta.get("com.vivo.push.api_key");
        Object id = meta == null ? null : meta.get("com.vivo.push.app_id");
        if (key == null || id == null) {
            throw new VivoPushException("com.vivo.push.api_key and com.vivo.push.app_id are required");
        }
        appId = String.valueOf(id);
    }

    /** Push runs on vivo's system only. */
    public boolean isSupport() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("vivo");
    }

    public void turnOnPush(IPushActionListener listener) {
        if (appId == null || !isSupport()) {
            listener.onStateChanged(STATE_NOT_INITIALIZED);
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "vivo/" + appId + "/" + context.getPackageName() + "/" + device;
        regId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        listener.onStateChanged(0);
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(KEY_REG_ID, regId));
    }

    /** null until push is turned on. */
    public String getRegId() {
        return regId;
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        this.alias = alias;
        done(listener);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        if (alias.equals(this.alias)) {
            this.alias = null;
        }
        done(listener);
    }

    public void setTopic(String topic, IPushActionListener listener) {
        topics.add(topic);
        done(listener);
    }

    public void delTopic(String topic, IPushActionListener listener) {
        topics.remove(topic);
        done(listener);
    }

    /**
     * Every alias and topic call reports success (0) at once, unlike the vivo SDK, which reports
     * the server's state code.
     */
    private static void done(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(0);
        }
    }
}
