/*
 * Activity that takes WeChat SDK callbacks from its launch intent, forwards sign-in responses to
 * XLXUser, and finishes after each request or response.
 */
package com.torbetra.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.brirodor.Engine.API.XLXUser;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat answers the app through this activity (<package>.wxapi.WXEntryActivity): the sign-in
 * response goes to XLXUser.sendLoginXWResp, then the activity closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no API object, or an intent the SDK cannot handle, no callback will come, so the
        // activity closes at once.
        if (XLXUser.mWeixinAPI == null || !XLXUser.mWeixinAPI.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are not forwarded but still close the activity.
        if (resp instanceof SendAuth.Resp) {
            XLXUser.sendLoginXWResp((SendAuth.Resp) resp);
        }
        finish();
    }
}
