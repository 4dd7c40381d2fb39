package com.meltara.umeng;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * React Native module "UMMobClickModule" (UMeng analytics). The app key read from the manifest
 * meta-data UMENG_APPKEY is kept here by XLXUMengPackage.initUmeng; null when it could not be read.
 */
public class UMMobClickModule extends ReactContextBaseJavaModule {

  /**
   * Static and package-private. config overwrites it, so the last key set is the one used.
   */
  static String appKey = null;

  public UMMobClickModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  public static void config(String key) {
    appKey = key;
  }

  @NonNull
  @Override
  public String getName() {
    return "UMMobClickModule";
  }
}
