// Stand-in for the Baidu LBS SDK's BMapManager (panorama engine): init checks the app's key, the
// manifest meta-data "com.baidu.lbsapi.API_KEY", and reports through the listener after it
// returns: 0 when the privacy consent is given and a key is set, PERMISSION_NO_PRIVACY without
// consent, PERMISSION_NO_KEY without a key.
package com.baidu.lbsapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
    static final int PERMISSION_NO_PRIVACY = -1;
    static final int PERMISSION_NO_KEY = 200;

    private final Context context;
    private boolean agreePrivacy = false;

    public BMapManager(Context context) {
        this.context = context;
    }

    public void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public boolean init(MKGeneralListener listener) {
        int state;
        if (!agreePrivacy) {
            state = PERMISSION_NO_PRIVACY;
        } else {
            String key = null;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                key = info.metaData == null ? null : info.metaData.getString("com.baidu.lbsapi.API_KEY");
            } catch (PackageManager.NameNotFoundException e) {
                // no key
            }
            state = key == null || key.isEmpty() ? PERMISSION_NO_KEY : 0;
        }
        if (listener != null) {
            int answer = state;
            new Handler(Looper.getMainLooper()).post(() -> listener.onGetPermissionState(answer));
        }
        return true;
    }
}
