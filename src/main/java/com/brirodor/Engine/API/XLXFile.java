/*
 * Exposes file operations to the engine as applet methods, each reading its arguments from the
 * bridge's JSON params and answering through sendSuccess or sendFailure. Path lists arrive as JSON
 * arrays and are copied into ArrayLists before ZJFileManager is called. isExist and isExistAsset
 * are also React methods: their ReactMethod overloads wrap the map and promise in a bridge and
 * delegate to the annotated overloads, so both entry paths share one implementation. The existence
 * checks take a "list" array or, when that cannot be read, a single "path" or "name" string.
 */
package com.brirodor.Engine.API;

import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.torbetra.app.R;
import com.brirodor.Engine.Tool.RNTool;
import com.brirodor.Engine.XLXEMethod;
import com.brirodor.Engine.XLXEngineBridge;
import com.brirodor.Engine.XLXEngineErrType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class XLXFile extends XLXEBaseModule {
    // =======================
    // === Applet Methods ====
    // =======================

    @XLXEMethod
    public void deleteFiles(XLXEngineBridge engineBridge) {
        // A missing or non-array "files" value throws JSONException and is reported as
        // ParaMissing; the whole list is built before deleteAll runs, so nothing is deleted in
        // that case.
        try {
            JSONArray json = engineBridge.params.getJSONArray("files");
            ArrayList<String> files = new ArrayList<String>();
            for (int i = 0; i < json.length(); i++) {
                files.add(json.getString(i));
            }
            ZJFileManager.deleteAll(files);
            engineBridge.sendSuccess(null);
        } catch (JSONException e) {
            engineBridge.sendFailure(XLXEngineErrType.ParaMissing);
        }
    }

    @XLXEMethod
    public void findResPath(XLXEngineBridge engineBridge) {
        String name = engineBridge.params.optString("name", "");
        String type = engineBridge.params.optString("type", "");
        // An empty or absent name answers success with an empty string rather than a failure, so
        // callers must check the result.
        if (name.length() == 0) {
            engineBridge.sendSuccess("");
        }
        else {
            // Passing R.raw.class makes the lookup search raw resources; the success value is
            // whatever path copyResourceToCache returns.
            engineBridge.sendSuccess(ZJFileManager.copyResourceToCache(engineBridge.reactContext, name, type, R.raw.class));
        }
    }

    @XLXEMethod
    public void getFilesSize(XLXEngineBridge engineBridge) {
        try
        {
            JSONArray json = engineBridge.params.getJSONArray("files");
            ArrayList<String> files = new ArrayList<String>();
            for (int i = 0; i < json.length(); i++) {
                files.add(json.getString(i));
            }
            // Uses the same "files" parsing as deleteFiles and sends the total size reported by
            // ZJFileManager for the listed paths.
            engineBridge.sendSuccess(ZJFileManager.getTotalSize(files));
        } catch (JSONException e) {
            engineBridge.sendFailure(XLXEngineErrType.ParaMissing);
        }
    }

    @ReactMethod
    public void isExist(ReadableMap params, Promise promise) {
        // The call on the next line resolves to the annotated overload because the argument is an
        // XLXEngineBridge.
        XLXEngineBridge engineBridge = XLXEngineBridge.fromReadableMap(params, promise);
        this.isExist(engineBridge);
    }
    @ReactMethod
    public void isExistAsset(ReadableMap params, Promise promise) {
        XLXEngineBridge engineBridge = XLXEngineBridge.fromReadableMap(params, promise);
        this.isExistAsset(engineBridge);
    }

    @XLXEMethod
    public void isExist(XLXEngineBridge engineBridge) {
        ArrayList<String> result = new ArrayList<String>();
        // Only existing paths are kept, so for list ["a","b"] where only "b" exists, the answer is
        // ["b"].
        try {
            JSONArray json = engineBridge.params.getJSONArray("list");
            for (int i = 0; i < json.length(); i++) {
                String path = json.getString(i);
                if (ZJFileManager.fileExists(path)) {
                    result.add(path);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            // Reached when "list" is absent or unreadable; a single "path" string is checked
            // instead.
            try {
                String path = engineBridge.params.getString("path");
                if (ZJFileManager.fileExists(path)) {
                    result.add(path);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // An empty result, including an empty list, fails with NoFile, so success always carries
        // at least one path.
        if (result.size() > 0) {
            engineBridge.sendSuccess(result);
        }
        else {
            engineBridge.sendFailure(XLXEngineErrType.NoFile);
        }
    }

    @XLXEMethod
    public void isExistAsset(XLXEngineBridge engineBridge) {
        ArrayList<String> result = new ArrayList<String>();
        try
        {
            JSONArray json = engineBridge.params.getJSONArray("list");
            for (int i = 0; i < json.length(); i++) {
                String name = json.getString(i);
                if (name.contains("asset:///")) {
                    if (ZJFileManager.loadBitmap(engineBridge.reactContext, name) != null) {
                        result.add(name);
                    }
                }
                else {
                    if (RNTool.getStaticIntField(name, R.drawable.class) > 0) {
                        result.add(name);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            try
            {
                // Fallback for a single "name" string, tested with the same two rules as list
                // entries.
                String name = engineBridge.params.getString("name");
                if (name.contains("asset:///")) {
                    if (ZJFileManager.loadBitmap(engineBridge.reactContext, name) != null) {
                        result.add(name);
                    }
                }
                else {
                    if (RNTool.getStaticIntField(name, R.drawable.class) > 0) {
                        result.add(name);
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        if (result.size() > 0) {
            engineBridge.sendSuccess(result);
        }
        else {
            engineBridge.sendFailure(XLXEngineErrType.NoFile);
        }
    }
}
