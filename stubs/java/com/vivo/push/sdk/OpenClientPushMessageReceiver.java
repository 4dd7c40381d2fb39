// Stand-in for vivo's OpenClientPushMessageReceiver: the app's receiver for the SDK's broadcast
// (com.vivo.pushclient.action.RECEIVE), which it hands to the callbacks.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the regId broadcast is dispatched here, whereas vivo's SDK also calls
        // onNotificationMessageClicked when the user taps a notification.
        if (PushClient.ACTION_RECEIVE.equals(intent.getAction()) && intent.hasExtra(PushClient.KEY_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(PushClient.KEY_REG_ID));
        }
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }
}
