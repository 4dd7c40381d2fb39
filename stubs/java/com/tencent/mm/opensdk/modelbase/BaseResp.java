// Stand-in for the WeChat SDK's response base: WeChat's answer, with its error code (0 success).
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_errCode", errCode);
        bundle.putString("wx_errStr", errStr);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_errCode");
        errStr = bundle.getString("wx_errStr");
    }
}
