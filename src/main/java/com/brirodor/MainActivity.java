/*
 * Hosts the React Native UI for the "brirodor" component and routes incoming intents into it.
 * Launch intents and new intents both pass through handleIntent, which tries a custom-scheme deep
 * link first and otherwise a push notification payload. Both paths end as a "jumpLink" event sent
 * through XLXUser.sendEvent. The delegate builds the initial props the JS side receives, with
 * screen metrics converted to density-independent units. Lifecycle callbacks feed
 * MainApplication's shared ConfigSDK for splash and interstitial ads, and report resume and pause
 * to MobclickAgent.
 */
package com.brirodor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rallalia.ZJBaseUtils.System.ZJScreen;
import com.rallalia.ZJBaseUtils.System.ZJSystem;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.brivofen.libjpush.XLXPushManager;
import com.tencent.mm.opensdk.utils.Log;
import com.torbetra.app.R;
import com.umeng.analytics.MobclickAgent;
import com.brirodor.Engine.API.XLXUser;
import com.brirodor.Engine.RN.XLXRNRootView;
import com.brirodor.Engine.Tool.DisplayUtils;
import com.brirodor.Engine.XLXEngineData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ReactActivity {

  /**
   * Returns false without sending for a null or empty link, or when building the JSON fails.
   * fromType marks the source: the callers here pass 1 for a push and 2 for a deep link.
   */
  private boolean sendJumpLink(String link, String title, int fromType) {
    if (link == null || link.length() == 0) return false;
    JSONObject msg = new JSONObject();
    try {
      msg.put("name", "jumpLink");
      msg.put("link", link);
      if (title != null) {
        msg.put("title", title);
      }
      msg.put("fromType", fromType);
      XLXUser.sendEvent(msg);
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  private void handleIntent(Intent intent) {
    if (intent == null) return;
    // A deep link wins; when it matches, push extras in the same intent are not inspected.
    if (handleDeepLink(intent)) {
      return;
    }
    handlePushIntent(intent);
  }

  private boolean handlePushIntent(Intent intent) {
    Bundle bundle = intent.getExtras();
    if (bundle == null || bundle.size() == 0) {
      return false;
    }
    Map<String, String> exInfo = XLXPushManager.shared().convertNotiExtraInfo(bundle);
    if (exInfo == null) return false;
    // The alertMsg extra must hold a JSON object. A missing, unparsable or empty one, or a type
    // that is 0 or absent, makes this return false.
    String alertMsg = exInfo.get("alertMsg");
    if (alertMsg == null) return false;
    Log.d("Push", "AlertMsg: " + alertMsg);
    JSONObject msg = null;
    try {
      msg = new JSONObject(alertMsg);
    } catch (JSONException e) {
      e.printStackTrace();
      return false;
    }
    if (msg.length() == 0) return false;
    int type = msg.optInt("type", 0);
    if (type == 0) return false;
    String link = msg.optString("url");
    // Only type 2 opens a link, titled from the bundle's title extra. Any other nonzero type is
    // consumed by returning true with no event.
    if (type == 2) {
      //跳转链接
      String title = bundle.getString("title");
      return sendJumpLink(link, title, 1);
    }
    return true;
  }

  private boolean handleDeepLink(Intent intent) {
    if (!Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
      return false;
    }
    String url = intent.getData().toString();
    String prefix = ZJSystem.getMetaDataString(this, "APP_PROJECT_ID") + "://";
    // Only URIs that start with the APP_PROJECT_ID meta-data followed by :// are handled, and that
    // prefix is stripped.
    if (url.startsWith(prefix)) {
      url = url.replaceFirst(prefix, "");
    } else {
      return false;
    }
    // A remainder beginning with h5/ is turned into an https URL, so h5/host/path becomes
    // host/path under the https scheme.
    if (url.startsWith("h5/")) {
      url = url.replaceFirst("h5/", "https://");
    }

    // Returns true even when sendJumpLink rejects an empty remainder, so the intent still counts
    // as handled.
    sendJumpLink(url, null, 2);

    return true;
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    MainActivity activity = this;
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected ReactRootView createRootView() {
        return new XLXRNRootView(getContext());
      }

      @Override
      @Nullable
      protected Bundle getLaunchOptions() {
        // Props handed to the JS root on launch; AppData.configureLaunchOptions gets the last
        // chance to add to them.
        Bundle props = new Bundle();
        props.putBoolean("isDebug", false);
        String language = getResources().getConfiguration().locale.getLanguage();
        props.putString("language", language);

        String projectId = ZJSystem.getMetaDataString(getContext(), "APP_PROJECT_ID");
        props.putString("projectId", projectId);

        int serverSite = ZJSystem.getMetaDataInt(getContext(), "APP_SERVER_SITE");
        props.putInt("serverSite", serverSite);

        String appId = ZJSystem.getAppId(getContext());
        props.putString("appId", appId);
        String appName = "QiGuo";
        props.putString("appName", appName);
        String nickName = ZJSystem.getAppNickName(getContext());
        props.putString("nickName", nickName);

        String appVersion = "1.1.3";
        props.putString("appVersion", appVersion);
        String appBuildVersion = String.valueOf(2502122);
        props.putString("appBuildVersion", appBuildVersion);
        String systemVersion = Build.VERSION.RELEASE;
        props.putString("systemVersion", systemVersion);
        String systemType =  Build.BRAND + " " + Build.MODEL;
        // Spaces become underscores, so a brand and model forming "A B C" give "A_B_C".
        systemType = systemType.replace(" ", "_");
        props.putString("systemType", systemType);

        String storeLink = ZJSystem.getMetaDataString(getContext(),"APP_STORE_LINK");
        props.putString("storeLink", storeLink);
        String shareLink = ZJSystem.getMetaDataString(getContext(),"APP_SHARE_LINK");
        props.putString("shareLink", shareLink);

        String wxAppId = ZJSystem.getMetaDataString(getContext(),"WX_APPID");
        // True whenever the WX_APPID meta-data string is non-empty.
        props.putBoolean("isWXAppInstalled", wxAppId.length() != 0);
        props.putBoolean("isAppleLogin", false);
        props.putBoolean("isNotchScreen", DisplayUtils.hasNotch(activity));
        props.putBoolean("isBottomNavShow", DisplayUtils.getVisibleBottomNavHeight(getContext()) > 0);

        // Pixel sizes are divided by density and truncated to ints, giving dp; for example, a 72
        // px status bar at density 3.0 becomes 24.
        float density = DisplayUtils.getDensity(getContext());
        int bottomNavH = (int) (DisplayUtils.getBottomNavHeight(getContext()) / density );
        props.putInt("bottomNavHeight", bottomNavH);

        int statusBarH = (int) (DisplayUtils.getStatusBarHeight(getContext()) / density );
        props.putInt("statusBarHeight", statusBarH);
        // The bottom navigation and status bar heights are summed in pixels before the division,
        // so truncation happens only once.
        int navH = (int) ((DisplayUtils.getBottomNavHeight(getContext()) + DisplayUtils.getStatusBarHeight(getContext())) / density );
        props.putInt("navBarHeight", navH);

        int screenW = (int) (DisplayUtils.getRealScreenSize(getContext()).x / density);
        props.putInt("realScreenWidth", screenW);
        int screenH = (int) (DisplayUtils.getRealScreenSize(getContext()).y / density);
        props.putInt("realScreenHeight", screenH);

        props.putInt("tabarBarHeight", 49);

        AppData.getInstance().configureLaunchOptions(props);

        return props;
      }
    };
  }

  @Override
  protected String getMainComponentName() {
    return "brirodor";
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The splash is requested before super.onCreate. ConfigSDK.handleFocus acts only on true, so
    // the matching false call at the end does nothing there.
    MainApplication.getInstance().configSdk.handleFocus(this, true);
    super.onCreate(savedInstanceState);
    Drawable d = getResources().getDrawable(R.color.whiteColor, null);
    getWindow().setBackgroundDrawable(d);
    ZJScreen.applyWindowStyle(getWindow());
    ZJScreen.applyStatusBarStyle(getWindow());
    // getIntent covers a cold start from a link or notification; onNewIntent covers later ones.
    handleIntent(getIntent());
    MainApplication.getInstance().configSdk.handleFocus(this, false);
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  @Override
  protected void onStart() {
    super.onStart();
    MainApplication.getInstance().configSdk.onCreated(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    MainApplication.getInstance().configSdk.onStopped(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
    // Paired with recordPause in onPause: the resume measures the time away to decide whether to
    // show an interstitial.
    MainApplication.getInstance().configSdk.showAdIfExpired(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
    MainApplication.getInstance().configSdk.recordPause(this);
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onBackPressed() {
    // Once XLXEngineData reports ready, the back press is ignored; before that, the default
    // handling runs.
    if (!XLXEngineData.getInstance().ready) {
      super.onBackPressed();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
