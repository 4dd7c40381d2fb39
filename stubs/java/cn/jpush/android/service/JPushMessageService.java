// Stand-in for JPush's JPushMessageService: the app's service for the SDK's results and messages.
// deliver() does what the SDK does with a result or a message: it finds the service that the
// manifest declares for cn.jpush.android.intent.SERVICE_MESSAGE and calls the callback of that
// name on the main thread.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class JPushMessageService extends Service {
    public static final String ACTION_SERVICE_MESSAGE = "cn.jpush.android.intent.SERVICE_MESSAGE";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, JPushMessageService> SERVICES = new HashMap<>();

    /** Calls callback(context, message) on each declared service, on the main thread. */
    public static void deliver(Context context, String callback, Object message) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MAIN.post(() -> {
            Intent intent = new Intent(ACTION_SERVICE_MESSAGE).setPackage(app.getPackageName())
                    .addCategory(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
                try {
                    JPushMessageService service;
                    synchronized (SERVICES) {
                        service = SERVICES.get(info.serviceInfo.name);
                        if (service == null) {
                            // Services are built here by reflection and cached, never started by
                            // Android, so they get no onCreate and no base Context; callbacks
                            // should use their Context argument.
                            service = (JPushMessageService) Class.forName(info.serviceInfo.name).getDeclaredConstructor().newInstance();
                            SERVICES.put(info.serviceInfo.name, service);
                        }
                    }
                    for (Method method : JPushMessageService.class.getDeclaredMethods()) {
                        if (method.getName().equals(callback)) {
                            method.invoke(service, app, message);
                        }
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot deliver " + callback + " to " + info.serviceInfo.name, e);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    /** The SDK's own handling of a tap: it opens the app. */
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
