package com.brirodor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app in Robolectric as a device does (MainApplication,
 * then MainActivity from the launcher), then plays the JS side with the calls of the file named by
 * -Dcalls, one a line, printing each reply and every event that the app sends to JS:
 * <pre>
 *   Module.method [JSON args]        a @ReactMethod call (Promise and Callback replies printed)
 *   view Name {JSON props}           creates a view in the root view
 *   update Name {JSON props}         new props for the last view of that name
 *   command Name id|name [JSON args] a view command
 *   open url                         a VIEW intent to MainActivity, as a tapped link
 *   back                             the back key
 *   wait ms                          lets the app run for that long
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private CatalystInstance js;
    private int printed;

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, as a launcher start does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs tasks the start posted to the main looper before the root view is read.
        idle(0);
        // The React root view is the content view's first child.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        js = root.getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
        System.out.println("started " + MainApplication.getInstance().getClass().getName() + ", " + activity.getClass().getName()
                + ", component " + root.getJSModuleName() + ", bundle " + root.getReactInstanceManager().getJSBundleFile());
        System.out.println("launch options " + json(root.getAppProperties()));
        // Events sent during start-up are printed before the first call.
        printEvents();
        // Keyed by view name; a later "view" line with the same name replaces the earlier one for
        // update and command.
        Map<String, View> views = new HashMap<>();
        // Relative to the working directory when -Dcalls is not given.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "start/example.calls")));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // At most three parts, so JSON with spaces stays whole in the third one; rest is null
            // when there is none.
            String[] part = line.split("\\s+", 3);
            String rest = part.length > 2 ? part[2] : null;
            switch (part[0]) {
                case "view":
                    View view = js.createView(part[1], rest);
                    root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    views.put(part[1], view);
                    System.out.println("  view " + part[1] + " id " + view.getId());
                    break;
                case "update":
                    js.updateView(views.get(part[1]), rest);
                    break;
                case "command":
                    String[] command = rest.split("\\s+", 2);
                    // All-digit ids go as numbers, others as command names.
                    Object id = command[0].matches("\\d+") ? (Object) Integer.valueOf(command[0]) : command[0];
                    // Commands given without arguments get an empty JSON array.
                    js.dispatchCommand(views.get(part[1]), id, command.length > 1 ? command[1] : "[]");
                    break;
                case "open":
                    activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(part[1])));
                    break;
                case "back":
                    // Both down and up are sent, since the activity acts on back when the key is
                    // released.
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    System.out.println("  finishing " + activity.isFinishing());
                    break;
                case "wait":
                    idle(Long.parseLong(part[1]));
                    break;
                default:
                    String[] name = part[0].split("\\.", 2);
                    // The arguments are everything after the Module.method token, spaces included.
                    CatalystInstance.Reply reply = js.callMethod(name[0], name[1], line.substring(part[0].length()).trim());
                    // Up to 50 rounds of 100 ms looper time, i.e. 5 s; the 10 ms real sleep lets
                    // work on other threads catch up. Stops early on a settled reply or a
                    // synchronous return.
                    for (int i = 0; i < 50 && !reply.isDone() && reply.returned == null; i++) {
                        idle(100);
                        Thread.sleep(10);
                    }
                    printReply(reply);
            }
            // Lets posted work finish so its events are printed under this line.
            idle(0);
            printEvents();
        }
    }

    private void printReply(CatalystInstance.Reply reply) {
        // Set only for synchronous methods.
        if (reply.returned != null) {
            System.out.println("  returned " + json(reply.returned));
        }
        // Null while no promise was settled.
        if (reply.resolved != null) {
            System.out.println(reply.resolved ? "  resolved " + json(reply.value) : "  rejected " + reply.code + " " + reply.message);
        }
        for (Object[] args : reply.callbacks) {
            // Null entries are callbacks that were not called.
            if (args != null) {
                System.out.println("  callback " + json(args));
            }
        }
    }

    private void printEvents() {
        List<CatalystInstance.Event> events = js.getEvents();
        // printed holds how many events were already shown, so each is printed once.
        for (; printed < events.size(); printed++) {
            CatalystInstance.Event event = events.get(printed);
            System.out.println("  event " + event.name + (event.target >= 0 ? " to " + event.target : "") + " " + json(event.payload));
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String json(Object value) {
        return String.valueOf(plain(value));
    }

    /** A reply or event value as JSON (maps, arrays, Bundles), other values as they are. */
    private static Object plain(Object value) {
        if (value instanceof ReadableMap) {
            return new JSONObject(((ReadableMap) value).toHashMap());
        }
        if (value instanceof ReadableArray) {
            return new JSONArray(((ReadableArray) value).toArrayList());
        }
        // Made up front but returned only for an Object[].
        JSONArray array = new JSONArray();
        if (value instanceof Object[]) {
            for (Object item : (Object[]) value) {
                array.put(plain(item));
            }
            return array;
        }
        if (value instanceof Bundle) {
            JSONObject object = new JSONObject();
            // Keys sorted so the same Bundle always prints the same way.
            for (String key : new TreeSet<>(((Bundle) value).keySet())) {
                try {
                    object.put(key, ((Bundle) value).get(key));
                } catch (Exception e) {
                    // JSONObject.put declares JSONException.
                    throw new RuntimeException(e);
                }
            }
            return object;
        }
        return value;
    }
}
