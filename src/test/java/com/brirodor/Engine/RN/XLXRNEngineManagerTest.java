/*
 * Tests how XLXEngine dispatches a method name to a module and answers. The name may take the form
 * XLXNet.getNetType or xlx_net.getNetType. requestMethod and requestMethod2 settle a promise,
 * sendMethod and sendMethod2 answer with a kSendJSEventMethod event, and failures reject with a
 * negative code.
 */
package com.brirodor.Engine.RN;

import static com.brirodor.MainApplicationTest.engine;
import static com.brirodor.MainApplicationTest.js;
import static com.brirodor.MainApplicationTest.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brirodor.MainActivity;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class XLXRNEngineManagerTest {

    @Test
    public void dispatchesBothNameFormsAndRepliesByPromiseOrEvent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted to the main looper during setup, so js() finds a current React
        // context.
        shadowOf(Looper.getMainLooper()).idle();
        CatalystInstance js = js();

        CatalystInstance.Reply reply = js.callMethod("XLXEngine", "requestMethod",
                "[\"XLXNet.getNetType\", {\"param\":{}, \"extraInfo\":\"x1\", \"onSuccess\":\"ok\"}]");
        ReadableMap message = (ReadableMap) reply.value;
        assertEquals("XLXNet.getNetType x1 ok 0", message.getString("method") + " " + message.getString("extraInfo")
                + " " + message.getString("callback") + " " + message.getInt("code"));
        // The snake_case form of the name reaches the same module and returns the same data.
        assertEquals(message.getString("data"), ((ReadableMap) engine("xlx_net.getNetType", "{}").value).getString("data"));

        // Without a promise the reply is the kSendJSEventMethod event, with the named callback.
        js.callMethod("XLXEngine", "sendMethod2", "[\"xlx_system.setBackKeyInvalid\", \"{\\\"param\\\":{}, \\\"onSuccess\\\":\\\"ok\\\", \\\"onFail\\\":\\\"no\\\"}\"]");
        assertEquals("ok 0", lastEvent().getString("callback") + " " + lastEvent().getInt("code"));
        // An unknown method answers with the onFail callback, code -1 and no data.
        js.callMethod("XLXEngine", "sendMethod", "[\"XLXUser.noSuch\", {\"onSuccess\":\"ok\", \"onFail\":\"no\"}]");
        assertEquals("no -1", lastEvent().getString("callback") + " " + lastEvent().getInt("code"));
        assertNull(lastEvent().getString("data"));

        // Failures reject the promise with the negated XLXEngineErrType code.
        assertEquals("-1", engine("no_module.call", "{}").code);
        // getWiFiListInfo rejects with -1001.
        assertEquals("-1001", engine("XLXSystem.getWiFiListInfo", "{}").code);
        // After the activity is destroyed, share rejects with -1.
        controller.pause().stop().destroy();
        assertEquals("-1", engine("xlx_system.share", "{\"param\":{\"type\":0,\"url\":\"https://example.com\"}}").code);
    }
}
