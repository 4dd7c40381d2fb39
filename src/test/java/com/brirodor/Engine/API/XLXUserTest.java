/*
 * Robolectric tests that call XLXUser's bridge methods through the shared helpers of
 * MainApplicationTest: WeChat login, quick phone-number login through the auth page, the widget
 * methods and setUserType. Each test calls start() first, because engine, js and lastEvent all go
 * through the React context that the started activity creates. A call either settles its promise,
 * read from the Reply, or answers with a kSendJSEventMethod event, read with lastEvent.
 */
package com.brirodor.Engine.API;

import static com.brirodor.MainApplicationTest.engine;
import static com.brirodor.MainApplicationTest.js;
import static com.brirodor.MainApplicationTest.lastEvent;
import static com.brirodor.MainApplicationTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.LoginAuthActivity;

import com.brirodor.AppData;
import com.brirodor.MainApplication;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;
import com.torbetra.app.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class XLXUserTest {

    @Test
    public void loginWXRepliesWithTheCodeThatWeChatHandsTheEntryActivity() {
        start();
        MainApplication app = MainApplication.getInstance();
        // The WeChat API object is static and outlives earlier tests in the same JVM, so it is
        // cleared here to reach the -7 answer given before the SDK is set up.
        XLXUser.mWeixinAPI = null;
        assertEquals("-7", engine("XLXUser.loginWX", "{}").code);
        XLXUser.initWXSDK(app);
        // With the SDK set up but no WeChat package on the device, loginWX rejects with -1004.
        assertEquals("-1004", engine("XLXUser.loginWX", "{}").code);

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Adding a package named com.tencent.mm to the shadow package manager is enough for the
        // app to treat WeChat as installed.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // With onSuccess and onFail named, the answer comes back later as an event, so the promise
        // is not settled and resolved stays null.
        CatalystInstance.Reply reply = engine("XLXUser.loginWX", "{\"param\":{},\"onSuccess\":\"wxOk\",\"onFail\":\"wxNo\"}");
        assertNull(reply.resolved);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());

        // Creating WXEntryActivity with the launched intent plays WeChat's answer: the activity
        // finishes at once and sends the login event.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        assertTrue(entry.isFinishing());
        ReadableMap message = lastEvent();
        // Method, callback name and code are joined into one string, so one assertion checks all
        // three, here "XLXUser.loginWX wxOk 0".
        assertEquals("XLXUser.loginWX wxOk 0", message.getString("method") + " " + message.getString("callback") + " " + message.getInt("code"));
        // The token handed to JS is the wx_code extra of the intent that started the entry
        // activity.
        assertEquals(answer.getStringExtra("wx_code"), message.getMap("data").getString("token"));
    }

    @Test
    public void loginJGQuickAnswersTokenOrCancelFromTheAuthPage() {
        start();
        MainApplication app = MainApplication.getInstance();
        // Clearing the SDK's static appKey makes it look uninitialised, which loginJGQuick answers
        // with -101.
        ReflectionHelpers.setStaticField(JVerificationInterface.class, "appKey", null);
        assertEquals("-101", engine("XLXUser.loginJGQuick", "{}").code);
        JVerificationInterface.init(app);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a SIM card the call rejects with -1005; the SIM is set ready again right after.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("-1005", engine("XLXUser.loginJGQuick", "{}").code);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);

        CatalystInstance.Reply reply = engine("XLXUser.loginJGQuick", "{}");
        LoginAuthActivity page = Robolectric.buildActivity(LoginAuthActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The test relies on the auth page's layout: a CheckBox at index 1 for the privacy terms
        // and the login control at index 2.
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ((CheckBox) layout.getChildAt(1)).setChecked(true);
        layout.getChildAt(2).performClick();
        // Logging in settles the pending reply: errCode 0, a non-empty token, and the accepted
        // privacy terms saved as kJVerloginPrivacy.
        assertEquals(true, reply.resolved);
        ReadableMap data = ((ReadableMap) reply.value).getMap("data");
        assertEquals(0, data.getInt("errCode"));
        assertFalse(data.getString("token").isEmpty());
        assertTrue(ZJUserStorage.getInstance().getBoolean("kJVerloginPrivacy"));

        reply = engine("XLXUser.loginJGQuick", "{}");
        page = Robolectric.buildActivity(LoginAuthActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Backing out of the auth page rejects the reply with -102 and clears the loginAuthPending
        // flag.
        page.onBackPressed();
        assertEquals("-102", reply.code);
        assertFalse(AppData.getInstance().loginAuthPending);
    }

    @Test
    public void widgetMethodsResolveAndSetUserTypePersists() {
        start();
        CatalystInstance js = js();
        // The four widget methods settle their promises with a null value; readWidgetData returns
        // synchronously, hence returned rather than resolved.
        for (String[] call : new String[][]{{"updateWidgetUI", "[]"}, {"saveWidgetData", "[{\"a\":1}]"},
                {"removeWidgetData", "[[\"a\"]]"}, {"removeWidgetDataAll", "[]"}}) {
            CatalystInstance.Reply reply = js.callMethod("XLXUser", call[0], call[1]);
            assertEquals(call[0], true, reply.resolved);
            assertNull(reply.value);
        }
        assertEquals("", js.callMethod("XLXUser", "readWidgetData", "[\"a\"]").returned);

        // setUserType returns true synchronously and writes the type both to AppData and to
        // ZJUserStorage under kAccountUserType.
        assertEquals(true, js.callMethod("XLXUser", "setUserType", "[2]").returned);
        assertEquals(2, AppData.getInstance().userType);
        assertEquals(2, ZJUserStorage.getInstance().getIntOrDefault("kAccountUserType", 0));
        // The stored type survives into later tests of the same JVM, so it is set back to 0.
        js.callMethod("XLXUser", "setUserType", "[0]");
    }
}
