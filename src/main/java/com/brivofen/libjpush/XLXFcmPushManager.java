/*
 * Implements the push protocol over Firebase Cloud Messaging, gated on Google Play services being
 * available. isValid checks for a context and for Play services, and both register and
 * getDeviceToken return early when that check fails. The token arrives asynchronously and is
 * handed to the shared XLXPushManager instead of being returned, so getDeviceToken itself always
 * yields an empty string. Tag and alias calls do nothing, badge setting reports false and extra
 * info converts to null.
 */
package com.brivofen.libjpush;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.brivofen.libjpush.common.XLXPushProtocol;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

public class XLXFcmPushManager implements XLXPushProtocol {

    private Context mContext = null;
    private String mAppId = null;

    public XLXFcmPushManager(Context context){
        mContext = context;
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
        return false;
    }

    @Override
    public boolean isValid() {
        if (mContext == null) return false;
        // Any result other than SUCCESS, such as missing or outdated services, counts as invalid.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
        if (ConnectionResult.SUCCESS == resultCode) {return true;}
        return false;
    }

    @Override
    public String getDeviceToken() {
        if (!isValid()) return "";
        // The listener runs later, after this method has already returned.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // A failed fetch leaves the stored token unchanged.
                if (!task.isSuccessful()) {
                    task.getException();
                    return;
                }
                String token = task.getResult();

                // The token reaches callers only through the shared manager.
                XLXPushManager.shared().setDeviceToken(token);
            }
        });
        return "";
    }

    @Override
    public boolean register() {
        if (!isValid()) {
            return false;
        }

        // True means only that automatic initialisation was switched on, not that a token exists
        // yet.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        return true;
    }
}
