/*
 * Checks JPush registration, the push service's callbacks as JS events, opening a notification,
 * and alias and tag retries. The module and helper keep state in static fields, so setUp resets
 * them before each test and builds a fresh bridge. deliver hands a callback to the push service
 * and then idles the main looper so posted events reach the bridge; last reads the newest payload
 * of one event name as a map. The retry test polls with sleeps and idles until both pending alias
 * and tags are cleared.
 */
package com.brivofen.libjpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.brivofen.libjpush.helper.JPushHelper;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.WritableNativeMap;
import com.rallalia.ZJBaseUtils.System.ZJSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;
import cn.jpush.android.ups.JPushUPSManager;

/** D2: JPush registration, the service's callbacks as JS events, alias and tag retries. */
@RunWith(RobolectricTestRunner.class)
public class JPushModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CatalystInstance bridge;

    @Before
    public void setUp() {
        // Static fields outlive a single test in the same JVM, so each one is put back to its
        // starting value here.
        JPushModule.jpushRegID = null;
        JPushModule.jpushAlias = null;
        JPushModule.errCode = 0;
        JPushModule.isAppForeground = false;
        JPushHelper.alias = null;
        JPushHelper.tags = null;
        bridge = new ReactInstanceManager(app, Collections.singletonList(new JPushPackage()))
                .getCurrentReactContext().getCatalystInstance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void deliver(String callback, Object message) {
        JPushMessageService.deliver(app, callback, message);
        idle();
    }

    /**
     * Reads the newest event of that name; with none recorded, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private Map<String, Object> last(String event) {
        List<CatalystInstance.Event> events = bridge.getEvents(event);
        return ((WritableNativeMap) events.get(events.size() - 1).payload).toHashMap();
    }

    /**
     * Takes alternating key and value arguments; an odd count throws at pairs[i + 1], and every
     * key must be a String.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void registerTokenFillsTheRegIdAndMakesTheRingChannel() {
        // As the Application's initPush does once the user agreed.
        JCollectionAuth.setAuth(app, true);
        // Stores the token only when it is non-empty, then makes the ring channel either way.
        JPushUPSManager.registerToken(app, ZJSystem.getMetaData(app, "JPUSH_APPKEY"), null, null, result -> {
            if (result.getToken() != null && result.getToken().length() > 0) {
                JPushModule.jpushRegID = result.getToken();
            }
            JPushModule.initRingChannel(app, "jingbao1");
        });
        idle();

        assertTrue(JPushModule.jpushRegID.length() > 0);
        assertEquals(JPushInterface.getRegistrationID(app), JPushModule.jpushRegID);
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("jingbao1");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        // The channel's sound points at the raw resource with the same name as the channel.
        assertEquals("android.resource://" + app.getPackageName() + "/raw/jingbao1", channel.getSound().toString());
        // Registration also sends a ConnectEvent with connectEnable true and marks the helper
        // connected.
        assertEquals(map("connectEnable", true), last("ConnectEvent"));
        assertTrue(JPushHelper.isConnected);
    }

    @Test
    public void serviceCallbacksBecomeJsEvents() {
        CustomMessage custom = new CustomMessage();
        custom.messageId = "m1";
        custom.title = "t";
        custom.message = "hello";
        // The extra is a JSON string; it reaches JS as a nested map under extras.
        custom.extra = "{\"k\":\"v\"}";
        deliver("onMessage", custom);
        assertEquals(map("messageID", "m1", "title", "t", "content", "hello", "extras", map("k", "v")),
                last("CustomMessageEvent"));

        NotificationMessage notification = new NotificationMessage();
        notification.msgId = "n1";
        notification.notificationTitle = "Alarm";
        notification.notificationContent = "Door open";
        notification.notificationExtras = "{\"alertMsg\":\"x\"}";
        deliver("onNotifyMessageArrived", notification);
        assertEquals(map("notificationEventType", "notificationArrived", "messageID", "n1", "title", "Alarm",
                "content", "Door open", "extras", map("alertMsg", "x")), last("NotificationEvent"));
        deliver("onNotifyMessageDismiss", notification);
        assertEquals("notificationDismissed", last("NotificationEvent").get("notificationEventType"));
        // With notificationType 1 the arrival goes out as a LocalNotificationEvent instead, so
        // NotificationEvent stays at two: arrived and dismissed.
        notification.notificationType = 1;
        deliver("onNotifyMessageArrived", notification);
        assertEquals("notificationArrived", last("LocalNotificationEvent").get("notificationEventType"));
        assertEquals(2, bridge.getEvents("NotificationEvent").size());

        CmdMessage command = new CmdMessage();
        command.cmd = 10000;
        command.msg = "ok";
        deliver("onCommandResult", command);
        // commandExtra is the string form of an empty Bundle, and commandResult is 0.
        assertEquals(map("command", 10000, "commandExtra", "Bundle[{}]", "commandMessage", "ok", "commandResult", 0),
                last("CommandEvent"));

        deliver("onMobileNumberOperatorResult", new JPushMessage(0, 3, null, null));
        assertEquals(map("code", 0, "sequence", 3), last("MobileNumberEvent"));

        // Tags set with sequence 2 come back as a TagAliasEvent carrying the tag list.
        JPushInterface.setTags(app, 2, new HashSet<>(Collections.singletonList("fleet")));
        idle();
        assertEquals(map("code", 0, "sequence", 2, "tags", Collections.singletonList("fleet")), last("TagAliasEvent"));
        deliver("onCheckTagOperatorResult", new JPushMessage(0, 4, null, null));
        assertEquals(map("code", 0, "sequence", 4), last("TagAliasEvent"));
        JPushInterface.setAlias(app, 5, "driver_7");
        idle();
        assertEquals(map("code", 0, "sequence", 5, "alias", "driver_7"), last("TagAliasEvent"));
    }

    @Test
    public void openedNotificationLaunchesTheAppFromTheBackgroundOnly() {
        // A launcher activity is registered so an opened notification has something to start.
        ComponentName main = new ComponentName(app, "com.brirodor.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Lifecycle tracking is what sets and clears isAppForeground.
        JPushModule.registerActivityLifecycle(app);
        NotificationMessage notification = new NotificationMessage();
        notification.msgId = "n2";

        // setup runs the activity through resume, which marks the app foreground.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(JPushModule.isAppForeground);
        deliver("onNotifyMessageOpened", notification);
        // In the foreground an open starts nothing, but the event is still sent.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("notificationOpened", last("NotificationEvent").get("notificationEventType"));

        // Pausing the only activity marks the app as background.
        activity.pause();
        assertFalse(JPushModule.isAppForeground);
        deliver("onNotifyMessageOpened", notification);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(main, started.getComponent());
        // The launch needs NEW_TASK because it starts from the application context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(2, bridge.getEvents("NotificationEvent").size());
    }

    @Test
    public void aliasIsSetOrReplacedAndRetriedAfterServerBusyAndTagsAreRetried() throws Exception {
        // No alias bound yet: a connect with a pending alias sets it.
        JPushHelper.alias = "driver_6";
        deliver("onConnected", true);
        assertEquals("driver_6", JPushModule.jpushAlias);
        // The device is bound to "driver_6"; a connect with a pending alias replaces it.
        JPushHelper.alias = "driver_7";
        deliver("onConnected", true);
        assertEquals("driver_7", JPushModule.jpushAlias);
        // Once applied, the pending alias is cleared.
        assertNull(JPushHelper.alias);

        JPushHelper.alias = "driver_8";
        JPushHelper.tags = new HashSet<>(Arrays.asList("fleet", "night"));
        // Code 6027 is stored in errCode and no retry follows for sequence 11.
        deliver("onAliasOperatorResult", new JPushMessage(6027, 11, null, null));
        assertEquals(6027, JPushModule.errCode);
        deliver("onAliasOperatorResult", new JPushMessage(6003, 10, null, null)); // an invalid alias
        deliver("onAliasOperatorResult", new JPushMessage(6014, 12, null, null));
        deliver("onTagOperatorResult", new JPushMessage(6002, 13, null, null));
        // Polls up to 100 × 100 ms, idling each time, until the pending alias and tags are both
        // cleared by their retries.
        for (int i = 0; i < 100 && (JPushHelper.alias != null || JPushHelper.tags != null); i++) {
            Thread.sleep(100);
            idle();
        }
        // The 6014 retry bound "driver_8", and errCode returned to 0 after that success.
        assertEquals("driver_8", JPushModule.jpushAlias);
        assertEquals(0, JPushModule.errCode);
        assertNull(JPushHelper.tags);

        List<String> results = new ArrayList<>();
        for (CatalystInstance.Event event : bridge.getEvents("TagAliasEvent")) {
            Map<String, Object> payload = ((WritableNativeMap) event.payload).toHashMap();
            results.add(payload.get("sequence") + ":" + payload.get("code"));
        }
        // 6027 and 6003 were not retried (no second result for 11 or 10); 12 and 13 were, each with its sequence.
        assertEquals(Arrays.asList("1024:0", "1:0", "1024:0", "1025:0", "1:0", "11:6027", "10:6003", "12:6014", "13:6002"), results.subList(0, 9));
        // The two retries may finish in either order, so they are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("12:0", "13:0")), new HashSet<>(results.subList(9, results.size())));
        // Eleven in all: nine before the retries, plus one success each for sequences 12 and 13.
        assertEquals(11, results.size());
    }
}
