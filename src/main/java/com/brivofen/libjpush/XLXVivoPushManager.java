/*
 * Adapts the vivo PushClient to the shared push protocol. The constructor reads the API key and
 * app id from manifest meta-data and initialises the client. isValid requires both values, a vivo
 * device and client support, and every other SDK call is made only after it passes. Alias and tag
 * calls map onto the client's alias and topic methods, and badge counts are sent to the launcher
 * by broadcast.
 */
package com.brivofen.libjpush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rallalia.ZJBaseUtils.Enum.ZJPhoneType;
import com.rallalia.ZJBaseUtils.System.ZJSystem;
import com.brivofen.libjpush.common.XLXPushProtocol;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

import java.util.Map;

class XLXVivoPushManager implements XLXPushProtocol {
    /**
     * Flag added to the badge broadcast intent in setBadgeNum.
     */
    private final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;

    private Context mContext = null;
    private String mAppId = null;
    private String mAppKey = null;

    public XLXVivoPushManager(Context context) {
        mContext = context;
        mAppKey = ZJSystem.getMetaString(mContext, "com.vivo.push.api_key");
        mAppId = ZJSystem.getMetaString(mContext, "com.vivo.push.app_id");
        // When the string lookup gives "", a non-zero integer under the same key is used instead,
        // so 10123 becomes "10123". A zero keeps the empty id, which makes isValid fail.
        if (mAppId.equals("")) {
            // the app id may be stored as a number
            int appid = ZJSystem.getMetaInt(mContext, "com.vivo.push.app_id");
            if (appid != 0) {
                mAppId = String.valueOf(appid);
            }
        }

        // If initialize throws, the trace is printed and construction ends with the credentials
        // already set, so isValid still decides usability through isSupport.
        try {
            PushClient pushClient = PushClient.getInstance(mContext);
            pushClient.initialize();
        }
        catch (VivoPushException e) {
            e.printStackTrace();
            return;
        }
    }

    @Override
    public boolean isValid() {
        if (mContext == null)
            return false;

        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppId))
            return false;

        if (!ZJPhoneType.isVivo())
            return false;

        return PushClient.getInstance(mContext).isSupport();
    }

    @Override
    public boolean register() {
        if (!this.isValid())
            return false;

        // turnOnPush gets a listener that ignores the state code, so register returns true without
        // waiting for or checking the outcome.
        PushClient.getInstance(mContext).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int i) {
            }
        });

        return true;
    }

    @Override
    public void setAlias(String alias) {
        // Null aliases are skipped. The others are forwarded with a null listener, so their
        // success or failure is not reported back.
        if (!this.isValid() || null == alias)
            return;

        PushClient.getInstance(mContext).bindAlias(alias, null);
    }

    @Override
    public void deleteAlias(String alias) {
        if (!this.isValid() || null == alias)
            return;

        PushClient.getInstance(mContext).unBindAlias(alias, null);
    }

    @Override
    public void setTag(String tag) {
        if (!this.isValid())
            return;

        PushClient.getInstance(mContext).setTopic(tag, null);
    }

    @Override
    public void deleteTag(String tag) {
        if (!this.isValid())
            return;

        PushClient.getInstance(mContext).delTopic(tag, null);
    }

    @Override
    public Map<String, String> convertNotiExtraInfo(Bundle bundle) {
        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean setBadgeNum(Context context, int number) {
        if (null == context)
            return false;

        Intent intent = new Intent();
        intent.setAction("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", ZJSystem.getPackageName(context));
        // The broadcast names this package and a fixed activity class as the badge target, and the
        // count is sent unchanged, including 0.
        intent.putExtra("className", "com.brirodor.MainActivity");
        intent.putExtra("notificationNum", number);
        intent.addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
        context.sendBroadcast(intent);

        return true;
    }

    @Override
    public String getDeviceToken() {
        if (!this.isValid())
            return "";

        // Returns the client's registration id, which XLXPushManager caches as the device token.
        return PushClient.getInstance(mContext).getRegId();
    }
}
