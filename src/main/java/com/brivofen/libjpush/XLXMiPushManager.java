/*
 * Adapts Xiaomi's MiPush client to the shared push protocol. The constructor reads the app id and
 * key from manifest meta-data. Every operation first checks isValid, which needs both values
 * non-empty and a Xiaomi device. register starts MiPush only in the app's main process, alias and
 * tag calls forward to MiPushClient, and the token is MiPush's registration id. Badge and
 * notification-extra calls do nothing here, because XLXPushManager reads Xiaomi extras itself.
 */
package com.brivofen.libjpush;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.rallalia.ZJBaseUtils.Enum.ZJPhoneType;
import com.rallalia.ZJBaseUtils.System.ZJSystem;
import com.brivofen.libjpush.common.XLXPushProtocol;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Map;

class XLXMiPushManager implements XLXPushProtocol {
    private Context mContext = null;
    private String mAppId = null;
    private String mAppKey = null;

    public XLXMiPushManager(Context context) {
        mContext = context;

        mAppId = ZJSystem.getMetaString(mContext, "XIAOMI_APPID");
        mAppKey = ZJSystem.getMetaString(mContext, "XIAOMI_APPKEY");

        // A leading "MI-" is removed from both values, so meta-data "MI-12345" becomes "12345"
        // before it is passed to registerPush.
        if (mAppKey.startsWith("MI-"))
            mAppKey = mAppKey.substring(3);
        if (mAppId.startsWith("MI-"))
            mAppId = mAppId.substring(3);
    }

    @Override
    public boolean isValid() {
        if (mContext == null)
            return false;

        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            return false;
        }

        return ZJPhoneType.isXiaomi();
    }

    /**
     * Scans the running processes for an entry that has this process's pid and whose name equals
     * the application's main process name, so a secondary process finds no match and gets false.
     */
    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = mContext.getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean register() {
        if (!this.isValid())
            return false;

        // Only register from the main process
        if (shouldInit()) {
            MiPushClient.registerPush(mContext, mAppId, mAppKey);
        }

        // Returns true even when the process is not the main one and registration was skipped, so
        // true only means the configuration is usable.
        return true;
    }

    @Override
    public void setAlias(String alias) {
        if (!this.isValid())
            return;

        // A null alias is dropped here, while deleteAlias and the tag methods pass their argument
        // through unchecked.
        if (alias != null)
            MiPushClient.setAlias(mContext, alias, "0");
    }

    @Override
    public void deleteAlias(String alias) {
        if (!this.isValid())
            return;
        MiPushClient.unsetAlias(mContext, alias, "0");
    }

    @Override
    public void setTag(String tag) {
        if (!this.isValid())
            return;
        MiPushClient.subscribe(mContext, tag, "0");
    }

    @Override
    public void deleteTag(String tag) {
        if (!this.isValid())
            return;
        MiPushClient.unsubscribe(mContext, tag, "0");
    }

    @Override
    public boolean setBadgeNum(Context context, int number) {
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

        return MiPushClient.getRegId(mContext);
    }
}
