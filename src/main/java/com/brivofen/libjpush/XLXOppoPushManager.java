/*
 * Adapts the Heytap (OPPO) push SDK to the shared push protocol. The constructor reads credentials
 * from manifest meta-data and initialises the SDK. isValid gates every SDK call on the
 * credentials, an OPPO device and SDK support. register hands the SDK a listener whose onRegister
 * delivers the token asynchronously to the XLXPushManager singleton. Alias and tag calls are
 * no-ops, and badge updates go straight to the launcher rather than through the SDK.
 */
package com.brivofen.libjpush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.rallalia.ZJBaseUtils.Enum.ZJPhoneType;
import com.rallalia.ZJBaseUtils.System.ZJSystem;
import com.brivofen.libjpush.common.XLXPushProtocol;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;

import java.util.Map;

class XLXOppoPushManager implements XLXPushProtocol {
    private Context mContext = null;
    private String mAppId = null;
    private String mAppKey = null;
    /**
     * Only onRegister acts. A result code of 0 with a non-empty id stores the id through
     * setDeviceToken and then calls disableAppNotificationSwitch with an empty callback. The other
     * callbacks ignore their results.
     */
    private final ICallBackResultService mLisenter = new ICallBackResultService() {
        @Override
        public void onRegister(int i, String s) {
            if (i == 0 && !TextUtils.isEmpty(s)) {
                XLXPushManager.shared().setDeviceToken(s);
                HeytapPushManager.disableAppNotificationSwitch(new ISetAppNotificationCallBackService() {
                    @Override
                    public void onSetAppNotificationSwitch(int i) {

                    }
                });
            }
        }

        @Override
        public void onUnRegister(int i) {
        }

        @Override
        public void onSetPushTime(int i, String s) {
        }

        @Override
        public void onGetPushStatus(int i, int i2) {
        }

        @Override
        public void onGetNotificationStatus(int i, int i2) {
        }

        @Override
        public void onError(int i, String s) {
        }
    };

    public XLXOppoPushManager(Context context) {
        mContext = context;
        mAppKey = ZJSystem.getMetaString(mContext, "OPPO_APPKEY");
        // mAppId holds the OPPO_APPSECRET value and is passed to register as the credential after
        // mAppKey.
        mAppId = ZJSystem.getMetaString(mContext, "OPPO_APPSECRET");

        // The SDK is initialised here, before any isValid call queries isSupportPush.
        HeytapPushManager.init(mContext, true);
    }

    @Override
    public boolean isValid() {
        if (mContext == null)
            return false;

        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey))
            return false;

        if (!ZJPhoneType.isOppo())
            return false;

        return HeytapPushManager.isSupportPush(mContext);
    }

    @Override
    public boolean register() {
        if (!this.isValid())
            return false;

        HeytapPushManager.requestNotificationPermission();
        // The call returns before registration finishes, and the id arrives later in
        // mLisenter.onRegister, so true here only means the request was sent.
        HeytapPushManager.register(mContext.getApplicationContext(), mAppKey, mAppId, mLisenter);

        return true;
    }

    @Override
    public void setAlias(String alias) {
    }

    @Override
    public void deleteAlias(String alias) {
    }

    @Override
    public void setTag(String tag) {
    }

    @Override
    public void deleteTag(String tag) {
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean setBadgeNum(Context context, int number) {
        if (context == null)
            return false;

        // On API 11 and above the count goes to the badge content provider, and any exception from
        // that call is ignored. Older versions broadcast the count instead, with 0 sent as -1 in
        // both number extras. Either way the method returns true once context is non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Bundle extra = new Bundle();
                extra.putInt("app_badge_count", number);
                context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"),
                        "setAppBadgeCount", null, extra);
            }
            catch (Throwable e) {}
        } else {
            if (0 == number)
                number = -1;

            Intent intent = new Intent("com.oppo.unsettledevent");
            intent.putExtra("pakeageName", ZJSystem.getPackageName(context));
            intent.putExtra("number", number);
            intent.putExtra("upgradeNumber", number);
            context.sendBroadcast(intent);
        }

        return true;
    }

    @Override
    public Map<String, String> convertNotiExtraInfo(Bundle bundle) {
        return null;
    }

    @Override
    public String getDeviceToken() {
        if (!this.isValid())
            return "";

        // Reads the id straight from the SDK. XLXPushManager calls this only when it has no cached
        // token.
        return HeytapPushManager.getRegisterID();
    }
}
