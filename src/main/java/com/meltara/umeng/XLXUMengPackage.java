/*
 * Sets up Umeng analytics and exposes it to React Native as one native module, UMMobClickModule,
 * with no view managers. initUmeng submits a granted privacy policy result before init and
 * switches page collection to manual.
 */
package com.meltara.umeng;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XLXUMengPackage implements ReactPackage {
  public static void initUmeng(Context context, String key, String channelId, String secretKey) {
    // When no key is passed, the UMENG_APPKEY manifest meta-data is handed to
    // UMMobClickModule.config. A failed package lookup instead configures it with null and skips
    // initialization.
    if (key == null) {
      try {
        ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
            PackageManager.GET_META_DATA);
        if (ai != null) {
          // A manifest without any application meta-data reads as one without the key.
          String metaKey = ai.metaData == null ? "" : ai.metaData.getString("UMENG_APPKEY", "");
          UMMobClickModule.config(metaKey);
          if (metaKey == null) {
            return;
          }
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        UMMobClickModule.config(null);
        return;
      }
    }

    UMConfigure.submitPolicyGrantResult(context, true);
    UMConfigure.init(context, key, channelId, UMConfigure.DEVICE_TYPE_PHONE, secretKey);
    // In manual mode, pages are recorded only through explicit page calls, not collected per
    // activity.
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
  }
  
  public static void preInitUmeng(Context context, String key, String channelId) {
    // Only forwards the key and channel to UMConfigure.preInit; initUmeng still has to run for
    // full initialization.
    UMConfigure.preInit(context, key, channelId);
  }

  @NonNull
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new UMMobClickModule(reactContext));
    return modules;
  }

  @NonNull
  @Override
  public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
