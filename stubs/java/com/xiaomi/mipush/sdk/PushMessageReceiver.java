// Stand-in for Xiaomi's PushMessageReceiver: the app's receiver for the SDK's broadcasts, which
// it hands to the callbacks (register result, command result, message arrived).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(MiPushClient.KEY_MESSAGE);
        // Nothing here calls onNotificationMessageClicked, whereas in Xiaomi's SDK the receiver
        // gets that callback when the user taps a notification.
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (MiPushClient.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            int type = intent.getIntExtra(MiPushClient.KEY_TYPE, 0);
            if (type == MiPushClient.TYPE_REGISTER) {
                onReceiveRegisterResult(context, (MiPushCommandMessage) message);
            } else if (type == MiPushClient.TYPE_COMMAND) {
                onCommandResult(context, (MiPushCommandMessage) message);
            }
        }
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
