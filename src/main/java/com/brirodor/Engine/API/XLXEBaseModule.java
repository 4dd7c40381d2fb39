/*
 * Base React Native module that names itself after its runtime subclass and registers that
 * subclass's annotated methods with the engine's shared data singleton. A caller passes a simple
 * class name to registerMethods. It loads that class from this package, builds an instance with
 * the no-argument constructor and calls registerEngineMethods on it. That method collects the
 * names of methods marked with XLXEMethod and hands them to XLXEngineData.registerApplet, along
 * with the instance and the module name. getName and the applet name both come from the simple
 * class name, so the two match.
 */
package com.brirodor.Engine.API;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.brirodor.Engine.XLXEMethod;
import com.brirodor.Engine.XLXEngineData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class XLXEBaseModule extends ReactContextBaseJavaModule {
    /**
     * Falls back to the given class's simple name only when exportModuleName yields null or empty
     * text.
     */
    private String checkAppletClassName(Class cls) {
        String str;
        str = this.exportModuleName();
        if (str == null || str.length() == 0) {
            str = cls.getSimpleName();
        }
        return str;
    }

    private ArrayList<String> checkAppletMethodName(Class cls) {
        ArrayList<String> arrayList = new ArrayList<String>();
        // getDeclaredMethods returns only methods declared on cls itself, so annotated methods
        // inherited from a superclass are not collected.
        Method[] methods = cls.getDeclaredMethods();
        for (Method method: methods) {
            XLXEMethod annotation = method.getAnnotation(XLXEMethod.class);
            if (annotation != null) {
                String name = method.getName();
                // Overloads share a name, so this check keeps each annotated name once in the
                // list.
                if (!arrayList.contains(name)) {
                    arrayList.add(name);
                }
            }
        }
        return arrayList;
    }

    private String exportModuleName() {
        return this.getClass().getSimpleName();
    }

    // ============================
    // === ReactContextBaseJavaModule
    // ============================
    @NonNull
    @Override
    public String getName() {
        return exportModuleName();
    }

    /**
     * Returns true only when the class is found, exposes a public registerEngineMethods, can be
     * built with a public no-argument constructor and the call succeeds; every failure returns
     * false instead of throwing.
     */
    public static boolean registerMethods(String clsName) {
        try {
            // The module class is looked up by name inside this package
            Class<?> cls = Class.forName(XLXEBaseModule.class.getPackage().getName() + '.' + clsName);
            try {
                Method m = cls.getMethod("registerEngineMethods");
                if (m != null) {
                    try {
                        m.invoke(cls.newInstance());
                        return true;
                    } catch (IllegalAccessException | InvocationTargetException | InstantiationException e) {
                        return false;
                    }
                }
            } catch (NoSuchMethodException e) {
                return false;
            }
            return false;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void registerEngineMethods() {
        String name = this.checkAppletClassName(this.getClass());
        if (name == null) {
            return;
        }
        // Registers this very instance, so applet calls for this name run on this object.
        XLXEngineData.getInstance().registerApplet(name, this, this.checkAppletMethodName(this.getClass()));
    }
}
