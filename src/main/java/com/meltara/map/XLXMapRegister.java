/*
 * Shared map SDK setup and settings, reached through the lazily created getInstance singleton.
 * initAllSdks initializes Baidu, then Google, then Amap. The Baidu path sets privacy consent
 * before initializing, then creates one BMapManager and registers a listener that sets
 * permissionGranted on the singleton. The class also keeps a string-keyed value store and a map
 * type that is kept within the range of XLXMapType.Max.
 */
package com.meltara.map;

import android.content.Context;
import android.os.RemoteException;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.google.android.gms.maps.MapsInitializer;
import com.meltara.map.protocol.XLXMapType;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>地图管理类(注册与初始化地图)</b><br>
 * 1.地图初始化<br>
 * 2.地图key存储<br>
 * 3.存储其他信息<br>
 */
public final class XLXMapRegister {

	private static XLXMapRegister instance = null;
	private Map<String, Object> values = new HashMap<>();
	private int mapType = 0;

	public boolean permissionGranted = false;
	public String apiKey = null;
	public String mapKey = null;
	public String language = "zh"; //default language
	public String gdKey = null; // APP_PROJECT_ID, set by the Application before initAllSdks

	public XLXMapRegister() {

	}

	/**
	 * 获取单例
	 */
	public static synchronized XLXMapRegister getInstance() {
		// Creation sits under the synchronized lock, so threads making the first call concurrently
		// share one instance.
		if (instance == null) {
			instance = new XLXMapRegister();
		}
		return instance;
	}

	/**
	 * 地图初始化
	 */
	public void initGoogleMaps(Context context, String key) {
		MapsInitializer.initialize(context);
	}

	/**
	 * 地图初始化
	 */
	public void initBaiduSdk(Context context, String key) {
		// Consent is given before initialize is called.
		SDKInitializer.setAgreePrivacy(context, true);
		LocationClient.setAgreePrivacy(true);
		SDKInitializer.initialize(context);

		initBaiduMapManager(context);
	}

	/**
	 * 地图初始化
	 */
	public void initAllSdks(Context context) {
		initBaiduSdk(context, null);
		initGoogleMaps(context,null);
		initAmapSdk(context,null);
	}

	public int getMapType() {
		return mapType;
	}

	public void putValue(String key, Object value) {
		// A null value is ignored rather than stored, so it never clears a key; removeValue does
		// that.
		if (key == null || value == null) {
			return;
		}
		values.put(key, value);
	}

	public BMapManager baiduMapManager = null;

	public void initBaiduMapManager(Context context) {
		// The manager is created only once, and later calls reuse it.
		if (baiduMapManager == null) {
			baiduMapManager = new BMapManager(context);
			baiduMapManager.setAgreePrivacy(context, true);
		}
		// A granted flag skips init. A nonzero error from the listener leaves the flag false, so a
		// later call tries init again.
		if(XLXMapRegister.getInstance().permissionGranted) {
			/**
			 * 已授权则不再重复申请
			 * */
			return;
		}
		XLXMapRegister.getInstance().baiduMapManager.init(new MKGeneralListener() {
			@Override
			public void onGetPermissionState(int iError) {
			// 百度地图授权状态检测，非0为授权失败
			if (iError != 0) {
				return;
			} else {
				XLXMapRegister.getInstance().permissionGranted = true;
			}
			}
		});
	}


	
	/**
	 * 高德地图初始化
	 */
	public void initAmapSdk(Context context, String key) {
		// Amap privacy agreement and display flags are set before initialize.
		com.amap.api.maps.MapsInitializer.updatePrivacyAgree(context, true);
		com.amap.api.maps.MapsInitializer.updatePrivacyShow(context, true, true);
		try {
			com.amap.api.maps.MapsInitializer.initialize(context);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public Object getValue(String key) {
		if (key == null) {
			// A null key gets null, the same result as a missing key.
			return null;
		}
		return values.get(key);
	}

	public void removeValue(String key) {
		if (key == null) {
			return;
		}
		values.remove(key);
	}

	public void setMapType(int mapType) {
		// Negative values are ignored and the previous map type is kept.
		if (mapType < 0 || mapType >= XLXMapType.Max) {
			return;
		}
		this.mapType = mapType;
	}

	public void setGDKey(String gdKey) {
		this.gdKey = gdKey;
	}

	public void noOp(String str) {}

}
