// Stand-in for the Baidu LBS SDK's BMapManager (panorama engine). Its key check belongs to the
// SDK maker's licence server, which cannot be had here, so init always refuses: it reports through
// the listener, after it returns, PERMISSION_NO_PRIVACY without the privacy consent and
// PERMISSION_REFUSED with it.
package com.baidu.lbsapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
    static final int PERMISSION_NO_PRIVACY = -1;
    static final int PERMISSION_REFUSED = 200;

    private boolean agreePrivacy = false;

    public BMapManager(Context context) {
    }

    public void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public boolean init(MKGeneralListener listener) {
        int state = agreePrivacy ? PERMISSION_REFUSED : PERMISSION_NO_PRIVACY;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onGetPermissionState(state));
        }
        return true;
    }
}
