// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: makes the app's FCM registration token
// from the package name and the device's ANDROID_ID, handed out through a Task as the SDK does;
// keeps the auto-init switch. The app context is the running Application, as Firebase's own
// start-up provider takes it.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Context context;
    /**
     * Starts false here; the SDK reads it from the manifest and defaults to true.
     */
    private boolean autoInitEnabled;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging(ActivityThread.currentApplication());
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    /** The token; its listeners hear of it on the main thread. */
    public Task<String> getToken() {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "fcm/" + context.getPackageName() + "/" + device;
        String id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return new TokenTask(id.substring(0, 11) + ":APA91b" + id);
    }

    private static final class TokenTask extends Task<String> {
        TokenTask(String token) {
            complete(token, null);
        }
    }
}
