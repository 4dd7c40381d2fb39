/*
 * Process-wide registry behind the bridge. It maps delegate objects by interface name and applets
 * by name with their allowed method list, and it holds the current ReactContext. createBridge
 * reads both maps, and MainApplication adds itself as a delegate in onCreate. getInstance creates
 * the singleton lazily under a lock, but the maps themselves are plain HashMaps with no locking.
 */
package com.brirodor.Engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.brirodor.Engine.Module.XLXEngineMethodInfo;
import com.brirodor.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XLXEngineData {
    private static XLXEngineData instance;
    private Map<String,Object> delegates = null;
    private Map<String, XLXEngineMethodInfo> appletInfos = null;

    /**
     * Static although the rest is per instance; getContext and getCurrentActivity both read it.
     */
    private static ReactContext currentContext = null;
    public boolean ready = false;
    public static synchronized XLXEngineData getInstance(){
        if(instance==null){
            instance = new XLXEngineData();
            instance.delegates = new HashMap<>();
            instance.appletInfos = new HashMap<>();
        }
        return instance;
    }

    public void registerDelegates(Object delegate){
        if (delegate == null){
            return;
        }

        Class[] classArray = delegate.getClass().getInterfaces();
        for (int i = 0;i<classArray.length;i++){
            Class clazz = classArray[i];
            String name = clazz.getSimpleName();
            // Only interfaces declared directly by the delegate's own class are checked. A name
            // qualifies only if it starts with "XLX" and ends with "Imp", so MainApplication is
            // stored as "XLXUserImp". A later delegate with the same interface replaces the
            // earlier one.
            if (name.indexOf("XLX") == 0 && name.lastIndexOf("Imp") == name.length() - 3){
                delegates.put(name,delegate);
            }
        }
    }

    public Object getDelegate(String delegateName){
        String key = toDelegateKey(delegateName);
        return  delegates.get(key);
    }

    public Activity getCurrentActivity(){
        if (currentContext == null){
            return null;
        }
        return currentContext.getCurrentActivity();
    }

    public void registerApplet(String appletName,Object appletInstance,ArrayList<String>methods){
        // The first registration for a name wins and repeats are ignored. The instance's class
        // simple name becomes methodName, which createBridge uses as the request name.
        if (appletName == null || appletName.length() <= 0 || appletInstance == null || appletInfos.containsKey(appletName)){
            return;
        }

        XLXEngineMethodInfo info = new XLXEngineMethodInfo();
        info.data = appletInstance;
        info.methodName = appletInstance.getClass().getSimpleName();
        info.params = methods;
        appletInfos.put(appletName,info);
    }
    public XLXEngineMethodInfo getAppletInfo(String appletName){
        XLXEngineMethodInfo info = null;
        if (appletName != null){
            info = appletInfos.get(appletName);
        }
        // Never returns null: an unknown name yields info with null data and methodName and an
        // empty method list.
        if (info == null){
            //返回默认的参数
            info = new XLXEngineMethodInfo();
            info.params = new ArrayList<>();
        }
        return info;
    }

    public String toDelegateKey(String module){
        return module+"Imp";
    }

    public Context getContext(){
        if (currentContext != null){
            return currentContext;
        }
        // Falls back to the application context, which requires MainApplication.getInstance to
        // have been set in onCreate.
        return MainApplication.getInstance().getApplicationContext();
    }
    public void setContext(ReactContext context){
        currentContext = context;
    }

    public void startActivity(Intent intent){
        Context context = getContext();
        if (context == null){
            return;
        }
        context.startActivity(intent);
    }
}
