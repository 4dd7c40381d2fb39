/*
 * Handles Vivo push callbacks and forwards each non-empty registration ID to XLXPushManager as the
 * device token. Clicks and pass-through messages are ignored.
 */
package com.brivofen.libjpush.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.brivofen.libjpush.XLXPushManager;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * 描述: Vivo推送的消息接收器
 */
public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {

    private String mAlias = null;

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // TextUtils.isEmpty rejects both null and "", so neither reaches setDeviceToken.
        if (!TextUtils.isEmpty(regId)) {
            XLXPushManager.shared().setDeviceToken(regId);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
    }


}
