/*
 * Exposes the map feature to React Native. The package hands the bridge three native modules (map
 * tool, GPS location and POI search) and two view managers (the map view and the Baidu panorama
 * view). Each call builds new instances bound to the React application context it is given.
 */
package com.meltara.map;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meltara.map.manager.XLXBaiduPanoramaViewManager;
import com.meltara.map.manager.XLXMapViewManager;
import com.meltara.map.module.XLXGPSLocation;
import com.meltara.map.module.XLXMapPOISearch;
import com.meltara.map.module.XLXMapTool;

import java.util.ArrayList;
import java.util.List;

public class XLXMapViewPackage implements ReactPackage {

	@Override
	@NonNull
	public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<>();
		// Modules are created per call, so each React context gets its own instances rather than
		// shared ones.
		modules.add(new XLXMapTool(reactContext));
		modules.add(new XLXGPSLocation(reactContext));
		modules.add(new XLXMapPOISearch(reactContext));
		return modules;
	}

	@Override
	@NonNull
	public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
		List<ViewManager> list = new ArrayList<>();
		list.add(new XLXMapViewManager(reactContext));
		list.add(new XLXBaiduPanoramaViewManager(reactContext));
		return list;
	}
	
}
