// Stand-in for React Native's bridge (CatalystInstance with the UIManager's view part). React
// Native's JS engine cannot load on the JVM, so the caller (the start command or a test) plays
// the JS side through it: call a module's @ReactMethod by name with JSON arguments (Promise and
// Callback replies kept in a Reply), create a view by its manager's name with JSON props, send a
// view command, drop a view, and read every event that the app emitted to JS.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalystInstance {
    private final ReactApplicationContext mContext;
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
    private final Map<View, ViewManager> mViews = new LinkedHashMap<>();
    private final List<Event> mEvents = Collections.synchronizedList(new ArrayList<>());
    private int mNextTag = 2;

    public CatalystInstance(ReactApplicationContext context, List<ReactPackage> packages) {
        mContext = context;
        context.initializeWithInstance(this);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                // A duplicate name replaces the earlier module here; React Native throws unless
                // overriding is allowed.
                mModules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                mViewManagers.put(manager.getName(), manager);
            }
        }
        for (NativeModule module : mModules.values()) {
            module.initialize();
        }
    }

    public ViewManager getViewManager(String name) {
        return mViewManagers.get(name);
    }

    /**
     * Calls module.method with the arguments of a JSON array. Callback and Promise parameters are
     * filled by the bridge, as React Native does, and their replies land in the returned Reply.
     */
    public Reply callMethod(String moduleName, String methodName, String jsonArgs) {
        NativeModule module = mModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        Method method = findMethod(module, methodName);
        if (method == null) {
            throw new IllegalArgumentException("no @ReactMethod " + moduleName + "." + methodName);
        }
        Reply reply = new Reply();
        List<Object> args = ((WritableNativeArray) parseArray(jsonArgs)).list;
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int jsIndex = 0;
        for (int i = 0; i < types.length; i++) {
            // Any position works here; React Native requires a Promise to be the last parameter.
            if (types[i] == Promise.class) {
                values[i] = reply;
            } else if (types[i] == Callback.class) {
                values[i] = reply.newCallback();
            } else {
                // Missing arguments become defaults and extras are ignored; React Native rejects a
                // wrong count.
                values[i] = value(types[i], jsIndex < args.size() ? args.get(jsIndex) : null);
                jsIndex++;
            }
        }
        // This runs on the caller's thread; React Native runs methods on its module thread.
        reply.returned = invoke(method, module, values);
        return reply;
    }

    /** Creates a view by its manager's JS name, with a new tag as its id, then applies props. */
    public View createView(String viewName, String jsonProps) {
        ViewManager manager = mViewManagers.get(viewName);
        if (manager == null) {
            throw new IllegalArgumentException("no view manager " + viewName);
        }
        Activity activity = mContext.getCurrentActivity();
        Context base = activity != null ? activity : mContext;
        View view = manager.createView(mNextTag, new ThemedReactContext(mContext, base));
        mNextTag += 2;
        if (view != null) {
            mViews.put(view, manager);
            updateView(view, jsonProps);
        }
        return view;
    }

    /** Applies the props through the manager's @ReactProp setters, in the order that JS gives them. */
    public void updateView(View view, String jsonProps) {
        if (jsonProps == null) {
            return;
        }
        ViewManager manager = mViews.get(view);
        Map<String, Method> setters = new LinkedHashMap<>();
        // @ReactPropGroup setters are not read here, unlike React Native.
        for (Method method : manager.getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null) {
                setters.put(prop.name(), method);
            }
        }
        for (Map.Entry<String, Object> prop : ((WritableNativeMap) parse(jsonProps)).map.entrySet()) {
            Method setter = setters.get(prop.getKey());
            if (setter != null) {
                // A null prop gives 0 or false here, not the @ReactProp default as in React
                // Native.
                invoke(setter, manager, view, value(setter.getParameterTypes()[1], prop.getValue()));
            }
        }
    }

    /** A command by its id (an Integer) or by its name (a String), with a JSON array of args. */
    public void dispatchCommand(View view, Object command, String jsonArgs) {
        ViewManager manager = mViews.get(view);
        ReadableArray args = parseArray(jsonArgs);
        if (command instanceof Number) {
            manager.receiveCommand(view, ((Number) command).intValue(), args);
        } else {
            manager.receiveCommand(view, (String) command, args);
        }
    }

    public void dropView(View view) {
        ViewManager manager = mViews.remove(view);
        if (manager != null) {
            manager.onDropViewInstance(view);
        }
    }

    /** Every call that the app made to a JS module, in order. */
    public List<Event> getEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }

    public List<Event> getEvents(String name) {
        List<Event> found = new ArrayList<>();
        for (Event event : getEvents()) {
            if (name.equals(event.name)) {
                found.add(event);
            }
        }
        return found;
    }

    <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    mEvents.add(new Event(jsInterface.getSimpleName(), method.getName(), args == null ? new Object[0] : args));
                    return null;
                }));
    }

    private static Method findMethod(NativeModule module, String name) {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                return method;
            }
        }
        return null;
    }

    private static Object parse(String json) {
        try {
            return Arguments.fromJson(new JSONArray("[" + json + "]").get(0));
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad JSON " + json, e);
        }
    }

    private static ReadableArray parseArray(String json) {
        return json == null ? new WritableNativeArray() : (ReadableArray) parse(json);
    }

    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        }
    }

    /** A JS value as the parameter type; a missing value gives 0, false or null, as in React Native. */
    private static Object value(Class<?> type, Object raw) {
        if (type == boolean.class) return raw != null && (Boolean) raw;
        if (type.isPrimitive() || (raw != null && Number.class.isAssignableFrom(type))) {
            double number = raw == null ? 0 : ((Number) raw).doubleValue();
            if (type == int.class || type == Integer.class) return (int) number;
            if (type == long.class || type == Long.class) return (long) number;
            if (type == float.class || type == Float.class) return (float) number;
            return number;
        }
        return raw == null ? null : type.cast(raw);
    }

    /** A call made to a JS module: the emitter's name, the method, its arguments. */
    public static final class Event {
        public final String module;
        public final String method;
        public final Object[] args;
        /** The event's name: emit(name, data) and receiveEvent(target, name, data). */
        public final String name;
        /** The data sent with the event. */
        public final Object payload;
        /** The view tag of receiveEvent, or -1. */
        public final int target;

        Event(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args;
            int at = args.length > 0 && args[0] instanceof Integer ? 1 : 0;
            this.target = at == 1 ? (Integer) args[0] : -1;
            this.name = args.length > at && args[at] instanceof String ? (String) args[at] : null;
            this.payload = args.length > at + 1 ? args[at + 1] : null;
        }

        @Override
        public String toString() {
            return module + "." + method + " " + name + " " + payload;
        }
    }

    /** The replies to one call: its return value, the Promise's outcome, each Callback's args. */
    public static final class Reply implements Promise {
        public Object returned;
        /** null until the Promise settles; then true for resolve and false for reject. */
        public volatile Boolean resolved;
        public volatile Object value;
        public volatile String code;
        public volatile String message;
        public volatile Throwable error;
        /** The arguments that each Callback was invoked with, in parameter order; null until then. */
        public final List<Object[]> callbacks = Collections.synchronizedList(new ArrayList<>());

        Callback newCallback() {
            int index = callbacks.size();
            callbacks.add(null);
            // A second invoke overwrites the args; React Native throws on one.
            return args -> callbacks.set(index, args);
        }

        /** True once the Promise settled or a Callback was invoked. */
        public boolean isDone() {
            if (resolved != null) {
                return true;
            }
            synchronized (callbacks) {
                for (Object[] args : callbacks) {
                    if (args != null) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * A later resolve or reject overwrites this; React Native keeps only the first.
         */
        @Override
        public void resolve(Object value) {
            this.value = value;
            this.resolved = true;
        }

        @Override
        public void reject(String code, String message) {
            reject(code, message, null);
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            this.code = code;
            this.message = message;
            this.error = throwable;
            this.resolved = false;
        }
    }
}
