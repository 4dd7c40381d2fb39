/*
 * Implements the push protocol over Huawei Push Kit for Huawei and Honor devices. The constructor
 * reads the Huawei app id from manifest meta-data. isValid requires a context, a non-empty app id
 * and a Huawei or Honor phone, and both register and getDeviceToken return early without it. The
 * token is fetched synchronously through HmsInstanceId, and badge counts go to the Huawei
 * launcher's content provider. Tag, alias and extra-info methods do nothing.
 */
package com.brivofen.libjpush;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.rallalia.ZJBaseUtils.Enum.ZJPhoneType;
import com.rallalia.ZJBaseUtils.System.ZJSystem;
import com.brivofen.libjpush.common.XLXPushProtocol;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import java.util.Map;

class XLXHmsPushManager implements XLXPushProtocol {

    private Context mContext = null;
    private String mAppId = null;

    public XLXHmsPushManager(Context context){
        mContext = context;
        mAppId = ZJSystem.getMetaDataValue(context, "com.huawei.hms.client.appid");
    }

    @Override
    public Map<String, String> convertNotiExtraInfo(Bundle extras) {
        return null;
    }

    @Override
    public void setTag(String tag) {

    }

    @Override
    public void deleteTag(String tag) {

    }

    @Override
    public void setAlias(String alias) {

    }

    @Override
    public void deleteAlias(String alias) {

    }

    @Override
    public boolean setBadgeNum(Context context, int num) {
        if (context == null) return false;
        Bundle bundle = new Bundle();
        bundle.putString("package", ZJSystem.getPackageName(context));
        bundle.putString("class", "com.brirodor.MainActivity");//写自己的入口类名称
        bundle.putInt("badgenumber", num);//num 是角标的数字
        // The launcher provider takes the package, the entry activity class and the count through
        // its change_badge method; true is returned without checking the call's result.
        context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        return true;
    }

    @Override
    public boolean isValid() {
        if (mContext == null) return false;
        if (TextUtils.isEmpty(mAppId)) return false;
        return ZJPhoneType.isHuawei() || ZJPhoneType.isHonor();
    }

    @Override
    public String getDeviceToken() {
        if (!isValid()) return "";
        String appId = ZJSystem.getMetaDataValue(mContext, "com.huawei.hms.client.appid");
        try {
            // The call is synchronous and returns the token directly, unlike the Firebase path.
            return HmsInstanceId.getInstance(mContext).getToken(appId, "HCM");
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean register() {
        if(!isValid()){
            return false;
        }
        HmsMessaging.getInstance(mContext).setAutoInitEnabled(true);
        return true;
    }
}
