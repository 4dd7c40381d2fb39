/*
 * Bridges user-related calls from React Native: login state and pending jump links kept in
 * AppData, WeChat auth, and Jiguang one-tap login. A jump-link event that arrives before login is
 * cached, and RN is sent a login prompt; a later loginSuccess event replays the cached link.
 * WeChat login takes two steps: loginWX packs the caller's callback names into the auth state, and
 * sendLoginXWResp unpacks them from WeChat's response to answer that caller. loginWX fails with
 * NoInit unless initWXSDK has created the API.
 */
package com.brirodor.Engine.API;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brirodor.AppData;
import com.brirodor.Engine.Other.XLXJGQuickLoginConfig;
import com.brirodor.Engine.RN.XLXRNEngineManager;
import com.brirodor.Engine.Tool.RNTool;
import com.brirodor.Engine.XLXEMethod;
import com.brirodor.Engine.XLXEngineBridge;
import com.brirodor.Engine.XLXEngineErrType;
import com.brirodor.SplashScreen.SplashDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XLXUser extends XLXEBaseModule {
    /* =====  来自桌面组件事件  ===== */
    public static final int UserEventFromTypeDefault   = 0;
    /**
     * Values sent as fromType in jump-link events. sendEvent uses Default when the key is missing.
     */
    public static final int UserEventFromTypeNoti      = 1;
    public static final int UserEventFromTypeBrowsable = 2;

    /* =====  用户事件相关 key  ===== */
    public static final String kUserJumpLinkEvent    = "jumpLink";        // 跳转链接
    public static final String kUserLoginSuccessEvent= "loginSuccess";    // 登录成功
    public static final String kUserLogoutEvent      = "logout";          // 注销
    public static final String kUserEventKey         = "name";            // 事件名
    public static final String kUserEventLinkKey     = "link";            // 链接
    public static final String kUserEventTitleKey    = "title";           // 标题
    public static final String kUserEventFromTypeKey = "fromType";        // 来自桌面类型
    public static final String kUserEventTypeKey     = "type";            // -1:唤醒登录  0:http链接  1:原生页面

    /* ==== 微信相关变量 ===== */
    private static String wxAppId  = "";
    private static String wxSecret = "";
    /**
     * Stays null until initWXSDK finds a WX_APPID, and loginWX reports NoInit while it is null.
     */
    public  static IWXAPI mWeixinAPI = null;

    /* ==== Android ==== */
    /**
     * 桌面组件 - 更新 UI
     */
    @ReactMethod
    public void updateWidgetUI(Promise promise) {
        // The widget calls resolve immediately with null and store nothing.
        promise.resolve(null);
    }

    /**
     * 桌面组件 - 保存数据
     */
    @ReactMethod
    public void saveWidgetData(ReadableMap data, Promise promise) {
        promise.resolve(null);
    }

    /**
     * 桌面组件 - 删除数据
     */
    @ReactMethod
    public void removeWidgetData(ReadableArray keys, Promise promise) {
        promise.resolve(null);
    }

    /**
     * 桌面组件 - 删除所有数据
     */
    @ReactMethod
    public void removeWidgetDataAll(Promise promise) {
        promise.resolve(null);
    }

    /**
     * 桌面组件 - 读取数据
     *
     * @return 空字符串
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String readWidgetData(String key) {
        // Always returns an empty string, synchronously on the JS thread.
        return "";
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean setUserType(int userType) {
        // Stores the type in AppData and always reports true.
        AppData.getInstance().setUserType(userType);
        return true;
    }

    /* =======================================================================
     * 方法: sendEvent
     * 作用: 处理 RN 发来的用户事件
     * @param params: {
     *     name:  "jumpLink" / "loginSuccess" / "logout"
     *     link:  链接,
     *     title: "",
     *     fromType:"来源, 0:默认方式打开  1:通知打开  2:模块浏览打开"
     * }
     * ====================================================================== */
    @XLXEMethod
    public void sendEvent(XLXEngineBridge engine) {
        // Delegates to the static handler and then reports success whether or not the event name
        // was recognised.
        XLXUser.sendEvent(engine.params);
        engine.sendSuccess(null);
    }

    /* ==== Android ==== */
    @XLXEMethod
    public void confirmAgreement(XLXEngineBridge engine) {
        engine.sendSuccess(null);
    }

    /* =======================================================================
     * 方法: updateAdInfo
     * 作用: RN 更新广告位信息
     * @param params: 广告参数
     * ====================================================================== */
    @XLXEMethod
    public void updateAdInfo(XLXEngineBridge engine) {
        SplashDialog.saveAdInfo(engine.params);
        engine.sendSuccess(null);
    }

    /* =======================================================================
     * 方法: loginWX
     * 作用: APP 进行本地微信登录
     * @param params: 无
     * @return: {
     *     token:   token
     *     errCode: 错误码
     *     errStr:  错误消息
     * }
     * ====================================================================== */
    @XLXEMethod
    public void loginWX(XLXEngineBridge engine) {
        /* 检测微信登录状态 */
        if (mWeixinAPI == null) {
            engine.sendFailure(XLXEngineErrType.NoInit);
            return;
        }
        if (mWeixinAPI.isWXAppInstalled() == false) {
            engine.sendFailure(XLXEngineErrType.UnInstall);
            return;
        }

        /* 发送微信请求, 拉起微信登录 */
        JSONObject json = new JSONObject();
        // The state string carries the project id, method name and RN callback names.
        // sendLoginXWResp rebuilds a bridge from it when WeChat answers, because this engine
        // object is not kept.
        try {
            json.put("projectId", RNTool.getAppMetaData(engine.reactContext, "APP_PROJECT_ID"));
            json.put("method", engine.requestName);
            if (engine.successCallback != null) {
                json.put("onSuccess", engine.successCallback);
            }
            if (engine.failCallback != null) {
                json.put("onFail", engine.failCallback);
            }
        } catch (JSONException e) {
            engine.sendFailure(XLXEngineErrType.ParaMissing);
            return;
        }
        // Nothing is sent back here; the outcome arrives later through sendLoginXWResp.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = json.toString();
        mWeixinAPI.sendReq(req);
    }

    /* =======================================================================
     * 方法: loginJGQuick
     * 作用: APP 进行极光一键登录
     * @param params: 无
     * @return: {
     *     token:   token
     *     errCode: 错误码
     *     errStr:  错误消息
     * }
     * ====================================================================== */
    @XLXEMethod
    public void loginJGQuick(XLXEngineBridge engine) {
        // While a login page is already open, a second request returns without resolving its
        // callbacks.
        if (AppData.getInstance().loginAuthPending) {
            return;
        }

        /* 检测极光登录状态 */
        if (!JVerificationInterface.isInitSuccess()) {
            engine.sendFailure(XLXEngineErrType.SDKNoInit);
            return;
        }
        if (JVerificationInterface.checkVerifyEnable(engine.reactContext) == false) {
            engine.sendFailure(XLXEngineErrType.NoSupport);
            return;
        }

        /* 拉起极光登录 */
        Boolean agreemented = ZJUserStorage.getInstance().getBooleanOrDefault("kJVerloginPrivacy", false);
        XLXJGQuickLoginConfig.applyUiConfig(engine.reactContext, agreemented);
        AppData.getInstance().loginAuthPending = true;
        JVerificationInterface.loginAuth(engine.reactContext, true, new VerifyListener() {
            @Override
            public void onResult(final int code, final String content, String operator, JSONObject jsonObject) {
                /* 登录成功: code=6000, content=loginToken */
                AppData.getInstance().loginAuthPending = false;
                ZJUserStorage.getInstance().putBoolean("kJVerloginPrivacy", true);
                // Code 6000 with a token resolves with errCode 0, 6002 maps to a cancel, and any
                // other code maps to a generic failure.
                if (code == 6000 && content != null) {
                    Map<String, Object> ret = new HashMap<>();
                    ret.put("token",   content);
                    ret.put("errCode", 0);
                    ret.put("errStr",  "");
                    engine.sendSuccess(ret);
                } else if (code == 6002) {
                    /* 登录取消: code=6002 */
                    engine.sendFailure(XLXEngineErrType.OperateCancel);
                } else {
                    engine.sendFailure(XLXEngineErrType.OperateFailed);
                }
            }
        }, new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String content) {
            }
        });
    }

    /**
     * =====  接收 RN 发来的事件
     */
    public static void sendEvent(JSONObject params) {
        if (params == null) {
            return;
        }

        // optString yields an empty string for a missing name, so events without a name are
        // ignored.
        String event = params.optString(kUserEventKey);
        if (event == null || event.length() == 0) {
            return;
        }

        /* =====  跳转链接事件  ===== */
        if (event.equals(kUserJumpLinkEvent)) {
            // When logged out, the whole event is cached and RN is asked to show login through the
            // loginHint link. The cache is replayed on loginSuccess.
            if (!AppData.getInstance().loggedIn) {
                /* 还没有登录, 需要进行缓存处理, 并跳转登录处 */
                AppData.getInstance().pendingJumpLink = params;
                XLXUser.jumpLink("loginHint", null, UserEventFromTypeDefault);
            } else {
                String link  = params.optString(kUserEventLinkKey);
                String title = params.optString(kUserEventTitleKey);
                int fromType = params.optInt(kUserEventFromTypeKey, UserEventFromTypeDefault);
                // Clearing the cache here ends a replay, so a later loginSuccess does not jump
                // again.
                AppData.getInstance().pendingJumpLink = null;
                XLXUser.jumpLink(link, title, fromType);
            }
        } else if (event.equals(kUserLoginSuccessEvent)) {
            // The replay re-enters sendEvent with loggedIn now true. That takes the logged-in
            // branch, which clears the cache.
            AppData.getInstance().loggedIn = true;
            if (AppData.getInstance().pendingJumpLink != null &&
                    AppData.getInstance().pendingJumpLink instanceof JSONObject) {
                XLXUser.sendEvent((JSONObject) AppData.getInstance().pendingJumpLink);
            }
        } else if (event.equals(kUserLogoutEvent)) {
            // Logout discards any waiting link so that the next login does not open it.
            AppData.getInstance().loggedIn = false;
            AppData.getInstance().pendingJumpLink = null;
        }
    }

    public static void initWXSDK(Context application) {
        if (application == null) {
            return;
        }
        // Without WX_APPID metadata, mWeixinAPI stays null and WeChat login is unavailable.
        wxAppId = RNTool.getAppMetaData(application, "WX_APPID");
        if (wxAppId.length() == 0) {
            return;
        }
        wxSecret = RNTool.getAppMetaData(application, "WX_SECRET");

        // IWXAPI 是第三方app和微信通信的openApi接口
        mWeixinAPI = WXAPIFactory.createWXAPI(application, wxAppId, true);

        // 将该app注册到微信
        mWeixinAPI.registerApp(wxAppId);
        // 监听微信刷新广播, 重新把应用注册到微信
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                mWeixinAPI.registerApp(wxAppId);
            }
        };
        // Whenever WeChat broadcasts a refresh, the receiver calls registerApp again with the same
        // id.
        application.registerReceiver(broadcastReceiver,
                new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    private static void jumpLink(String link, String title, int fromType) {
        if (link == null || link.length() == 0) {
            return;
        }
        // A fresh bridge aimed at the RN jumpLinkHandler callbacks is built, because these events
        // are not answers to an RN call.
        XLXEngineBridge engine = new XLXEngineBridge();
        engine.requestName   = "XLXUser.jumpLink";
        engine.successCallback = "jumpLinkHandler.onSuccess";
        engine.failCallback    = "jumpLinkHandler.onFail";
        try {
            /* 构造参数 */
            JSONObject json = new JSONObject();
            if (link.equals("loginHint")) {
                json.put("type", -1);
            } else {
                /* 0:http, 1:原生页面 */
                json.put("type", link.startsWith("http") ? 0 : 1);
            }
            json.put("link",     link);
            json.put("title",    title == null ? "" : title);
            json.put("fromType", fromType);
            XLXRNEngineManager.shared().sendEventMsg(engine, json, XLXEngineBridge.XLXECallbackType.Success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendLoginXWResp(SendAuth.Resp resp) {
        // Responses without a state are dropped, since the callback names exist only in it.
        if (resp.state == null) {
            return;
        }
        JSONObject json = null;
        String method;
        // If state is not JSON, json stays null and method falls back to XLXUser.loginWX. If state
        // is JSON but lacks method, the parsed json is still used for the callbacks.
        try {
            json = new JSONObject(resp.state);
            method = json.getString("method");
        } catch (JSONException e) {
            method = "XLXUser.loginWX";
        }
        XLXEngineBridge engine = XLXEngineBridge.createBridge(method, json);
        engine.requestName = method;
        // Each callback name is read in its own try, so a missing onSuccess still leaves onFail
        // set.
        try {
            if (json != null) {
                engine.successCallback = json.getString("onSuccess");
            }
        } catch (JSONException e) {
            /* 没有成功回调 */
        }
        try {
            if (json != null) {
                engine.failCallback = json.getString("onFail");
            }
        } catch (JSONException e) {
            /* 没有失败回调 */
        }

        Map<String, Object> args = new HashMap<>();
        // token carries WeChat's auth code. errCode 0 selects the success callback and any other
        // value selects the failure callback.
        args.put("token", resp.code);
        args.put("errCode", resp.errCode);
        args.put("errStr",  resp.errStr == null ? "" : resp.errStr);
        XLXRNEngineManager.shared().sendEventMsg(engine, args, resp.errCode == 0 ?
                XLXEngineBridge.XLXECallbackType.Success : XLXEngineBridge.XLXECallbackType.Failure);
    }
}
