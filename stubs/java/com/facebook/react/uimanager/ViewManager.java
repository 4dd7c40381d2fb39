// Stand-in for React Native's ViewManager: creates a view for JS, with its tag as the view id,
// applies props through the @ReactProp setters and takes commands. The bridge stand-in
// (CatalystInstance) drives it as React Native's UIManager does.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class ViewManager<T extends View, C> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    /** Applies the props in the order that JS gives them, as React Native does. */
    public void updateProperties(T view, ReadableMap props) {
        Map<String, Method> setters = new HashMap<>();
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null) {
                setters.put(prop.name(), method);
            }
        }
        for (String name : props.toHashMap().keySet()) {
            Method setter = setters.get(name);
            if (setter == null) {
                continue;
            }
            try {
                setter.invoke(this, view, propValue(setter.getParameterTypes()[1], props, name));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException("prop " + name + " of " + getName(), e.getCause());
            }
        }
    }

    private static Object propValue(Class<?> type, ReadableMap props, String name) {
        boolean isNull = props.isNull(name);
        if (type == boolean.class) return !isNull && props.getBoolean(name);
        if (type == int.class) return isNull ? 0 : props.getInt(name);
        if (type == float.class) return isNull ? 0f : (float) props.getDouble(name);
        if (type == double.class) return isNull ? 0d : props.getDouble(name);
        if (isNull) return null;
        if (type == Boolean.class) return props.getBoolean(name);
        if (type == Integer.class) return props.getInt(name);
        if (type == Float.class) return (float) props.getDouble(name);
        if (type == Double.class) return props.getDouble(name);
        if (type == String.class) return props.getString(name);
        if (type == ReadableMap.class) return props.getMap(name);
        if (type == ReadableArray.class) return props.getArray(name);
        return props.toHashMap().get(name);
    }

    public void onDropViewInstance(T view) {
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public void receiveCommand(T root, String commandId, ReadableArray args) {
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public Map<String, Object> getConstants() {
        return null;
    }

    public Map getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
