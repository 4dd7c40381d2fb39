/*
 * Sets up the app's main process and decides which React Native bundle loads. onCreate stops early
 * in other processes. In the main process it records the singleton, prepares storage, files and
 * the crash check, and registers itself as a bridge delegate. It then creates the React instance
 * manager, starts push, analytics pre-init and network monitoring, and creates ConfigSDK. SDKs
 * gated on the user's agreement wait for confirmAgreement, called from JavaScript, and network
 * reconnects retry map and push only after that. The ReactNativeHost serves a downloaded bundle:
 * it installs a pending update while keeping a backup, or rolls back when the crash check asks for
 * it.
 */
package com.brirodor;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.multidex.MultiDexApplication;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;

import com.rallalia.ZJBaseUtils.Activity.AppStateHelper;
import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.rallalia.ZJBaseUtils.Net.ReachabilityManager;
import com.rallalia.ZJBaseUtils.System.ZJCrashMonitor;
import com.rallalia.ZJBaseUtils.System.ZJSystem;
import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;
import com.rallalia.rn.RNMediaPlayerPackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.soloader.SoLoader;
import com.brivofen.captcha.IFYCaptchaPackage;
import com.brivofen.libcommon.IFYCommonPackage;
import com.brivofen.libdownload.IFYDownloadPackage;
import com.brivofen.libjpush.JPushModule;
import com.brivofen.libjpush.JPushPackage;
import com.brivofen.libjpush.XLXPushManager;
import com.brivofen.libjpush.common.JLogger;
import com.reactnativepagerview.PagerViewPackage;
import com.meltara.map.XLXMapRegister;
import com.meltara.map.XLXMapViewPackage;
import com.meltara.umeng.XLXUMengPackage;
import com.brirodor.Engine.API.XLXUser;
import com.brirodor.Engine.Imp.XLXUserImp;
import com.brirodor.Engine.RN.XLXRNEngineManagerPackage;
import com.brirodor.Engine.Tool.RNTool;
import com.brirodor.Engine.XLXEngineBridge;
import com.brirodor.Engine.XLXEngineData;
import com.brirodor.SplashScreen.SplashScreenReactPackage;
import com.brirodor.rn_modules.n9view.RCTImageCapInsetPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainApplication extends MultiDexApplication implements ReactApplication, XLXUserImp, ReachabilityManager.NetworkCallback{

  private static MainApplication instance;
  /**
   * Starts false on every launch and is set only by confirmAgreement; it gates the retries in
   * onNetworkChanged.
   */
  private boolean agreementConfirmed = false;//app是否授权当前应用隐私政策
  /**
   * Set by the crash check in onCreate and consumed once by getJSBundleFile to restore the backup.
   */
  private boolean shouldResetApplet = false;
  public String label;
  public String themeColor="#FF556AEA";
  public String mainColor;
  public String btnBg;

  public ConfigSDK configSdk = null;

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        // Prefers the downloaded bundle at SmartApp/app/index.android.bundle and falls back to the
        // default bundle when that file is missing.
        @Override
        @Nullable
        protected String getJSBundleFile() {
          File rootFile = ZJFileManager.createFileOrDir("SmartApp/app", true,true);
          File extractTempFile = ZJFileManager.createFileOrDir("SmartApp/last", true,true);
          File extractBackupFile = ZJFileManager.createFileOrDir("SmartApp/backup", true,false);
          File jsFile=new File(rootFile.getAbsolutePath().concat("/index.android.bundle"));
          File retryJsFile=new File(extractTempFile.getAbsolutePath().concat("/index.android.bundle"));

          // A bundle waiting in SmartApp/last is installed. The current app directory is copied to
          // backup and the new bundle is renamed into place. The remaining files are moved over,
          // with the bundles excluded because the Android one has already moved. Finally the temp
          // directory is deleted and the stored applet version is reset to "0".
          if (retryJsFile.exists()){
            ZJFileManager.copyFileOrDir(rootFile.getAbsolutePath(),extractBackupFile.getAbsolutePath());
            jsFile.delete();
            retryJsFile.renameTo(jsFile);
            ArrayList<String>excepts=new ArrayList<>();
            excepts.add("index.ios.bundle");
            excepts.add("index.android.bundle");
            excepts.add(".DS_Store");
            ZJFileManager.moveDirectoryExcluding(extractTempFile.getAbsolutePath(),rootFile.getAbsolutePath(),true,excepts);
            ZJFileManager.deleteRecursively(extractTempFile.getAbsolutePath());
            ZJUserStorage.getInstance().putString("kAppletVersion", "0");
          }else {
            // The stored version is a numeric string. Any value from 1 to 2502121 deletes the
            // downloaded app, so the default bundle loads: "2400001" is deleted, while "0" and
            // "2502122" are kept. A non-numeric value makes parseInt throw NumberFormatException.
            int appletVersion = Integer.parseInt(ZJUserStorage.getInstance().getStringOrDefault("kAppletVersion","0"));
            if (appletVersion > 0 && appletVersion < 2502122){
              ZJFileManager.deleteRecursively(rootFile.getAbsolutePath());
            }else {
              // The flag is cleared so the reset runs once. The downloaded app is then replaced by
              // the backup when one exists, and the crash count starts over.
              if (shouldResetApplet){
                shouldResetApplet = false;
                ZJFileManager.deleteRecursively(rootFile.getAbsolutePath());
                if (extractBackupFile.exists()){
                  ZJFileManager.moveDirectoryExcluding(extractBackupFile.getAbsolutePath(),rootFile.getAbsolutePath(),true,new ArrayList<>());
                  ZJFileManager.deleteRecursively(extractBackupFile.getAbsolutePath());
                }
                ZJCrashMonitor.getInstance().resetCrashCount();
              }
            }
          }

          if (jsFile.exists() && jsFile.isFile()){
            return jsFile.getAbsolutePath();
          }
          return super.getJSBundleFile();
        }

        // Always off, so the bundle comes from getJSBundleFile rather than a development server.
        @Override
        public boolean getUseDeveloperSupport() {
          return false;
        }

        // Autolinked packages plus the ones added by hand below.
        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryListCopy")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Packages that cannot be autolinked yet can be added manually here, for example:
          packages.add(new XLXRNEngineManagerPackage());

          packages.add(new RCTImageCapInsetPackage());
          packages.add(new XLXMapViewPackage());
          packages.add(new IFYCaptchaPackage());
          packages.add(new IFYDownloadPackage());
          packages.add(new XLXUMengPackage());
          packages.add(new IFYCommonPackage());//模块 IFYCommon
          packages.add(new JPushPackage());//消息推送模块
          packages.add(new PagerViewPackage());
          packages.add(new SplashScreenReactPackage());//启动画面模块
          packages.add(new RNMediaPlayerPackage());//原生音乐播放器模块
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }
      };

  /**
   * Returns the first line of /proc/<pid>/cmdline. trim also strips the trailing NUL padding,
   * since NUL sorts below the space character. Any error yields null, and the reader is closed in
   * finally either way.
   */
  private static String readProcessCmdline(int pid) {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
      String processName = reader.readLine();
      if (!TextUtils.isEmpty(processName)) {
        processName = processName.trim();
      }
      return processName;
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException exception) {
          exception.printStackTrace();
        }
      }
    }
    return null;
  }

  /**
   * Passes the APP_PROJECT_ID manifest meta-data value to the map register as its key before
   * starting the map SDKs.
   */
  private void initMap(Context context){
    String projectId = ZJSystem.getMetaData(context,"APP_PROJECT_ID");
    //地图初始化
    XLXMapRegister.getInstance().setGDKey(projectId);
    XLXMapRegister.getInstance().initAllSdks(context);
  }

  /**
   * Called after the agreement is confirmed, and again on each reconnect while no registration id
   * is stored.
   */
  private void initPush(Context context){
    //极光是否上报用户的设备信息，默认true。通过隐私政策授权之后再传。
    JCollectionAuth.setAuth(context,true);

    String accessKeyId = RNTool.getAppMetaData(context, "JPUSH_APPKEY");
    // The callback stores a non-empty token in JPushModule.jpushRegID, which stops
    // onNetworkChanged from calling initPush again. It sets up the ring channel whether or not a
    // token arrived.
    JPushUPSManager.registerToken(context, accessKeyId, null, null, new UPSRegisterCallBack() {
      @Override
      public void onResult(TokenResult tokenResult) {
        JLogger.d("registerToken: " + tokenResult.getToken() + " code: " + tokenResult.getReturnCode());
        if (tokenResult != null && tokenResult.getToken() != null && tokenResult.getToken().length() > 0){
          JPushModule.jpushRegID = tokenResult.getToken();
        }
        String channel = "jingbao1";
        JPushModule.initRingChannel(context,channel);
      }
    });//注册token

    //极光一键登录模块初始化
    JVerificationInterface.init(context);
    JVerificationInterface.setDebugMode(false);//正式环境要记得关闭debug模式
    JVerificationInterface.preLogin(context, 3000, null);//预取号
    JPushInterface.requestPermission(context);//请求推送权限
  }

  public static MainApplication getInstance(){
    return instance;
  }

  /**
   * Acts only when the network is up and the agreement is confirmed. Map init runs on the UI
   * thread and rechecks connectivity there, because the state can change before the runnable runs.
   * Push init repeats until a registration id exists.
   */
  @Override
  public void onNetworkChanged(Boolean isConnected, int networkType) {
    if (isConnected && agreementConfirmed) {
      if (!XLXMapRegister.getInstance().permissionGranted) {
        Context context = this;
        UiThreadUtil.runOnUiThread(new Runnable(){
          @Override
          public void run() {
            if (ReachabilityManager.getInstance().isConnected()){
              XLXMapRegister.getInstance().initBaiduMapManager(context);
            }
          }
        });
      }
      if (JPushModule.jpushRegID == null){
        initPush(this);
      }
    }
  }

  /**
   * A bridge call such as "xlx_user.confirmAgreement" can reach this method because onCreate
   * registers this object under "XLXUserImp". It runs once per process and must come after
   * onCreate, which creates configSdk. The flag is persisted, UI-bound SDKs start on the main
   * thread, and analytics and push start on a background thread. Success is sent right away
   * without waiting for either thread.
   */
  @Override
  public void confirmAgreement(XLXEngineBridge bridge) {
    if (agreementConfirmed){
      return;
    }
    agreementConfirmed = true;
    ZJUserStorage.getInstance().putBoolean("kConfirmAgreement",agreementConfirmed);
    bridge.reactContext.getCurrentActivity();
    XLXPushManager.shared(this).register();
    Context context = this;
    UiThreadUtil.runOnUiThread(new Runnable(){
      @Override
      public void run() {
        XLXUser.initWXSDK(context);//微信SDK初始化
        initMap(context);//地图SDK初始化
        AppData.getInstance().saveState(null);
        configSdk.destroy();
      }
    });
    new Thread(new Runnable(){
      @Override
      public void run() {
        logProcessInfo(context);
        XLXUMengPackage.initUmeng(context,null,null,null);//umeng初始化
        initPush(context);//初始化消息推送
        configSdk.release();
      }
    }).start();
    bridge.sendSuccess(null);
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  public void logProcessInfo(Context context) {
    if (context == null) {
      return;
    }
    String processName = context.getPackageName();
    String cmdline = MainApplication.readProcessCmdline(android.os.Process.myPid());
  }

  /**
   * Every process runs onCreate, but only the main process continues; other processes leave
   * instance and configSdk null.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    String processName = ZJSystem.getCurrentProcessName(this);
    if (!processName.equals(ZJSystem.getMainProcessName(this))) {
      // 非主进程不做初始化
      return;
    }else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // An empty VmPolicy has no detections, so it replaces any earlier VM policy with one that
        // checks nothing.
        StrictMode.VmPolicy ep = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(ep);
      }
      instance = this;
      ZJUserStorage.getInstance().initDefault(getApplicationContext());
      AppData.getInstance().attachContext(getApplicationContext());
      ZJFileManager.init(getApplicationContext(), com.torbetra.app.R.raw.class, com.torbetra.app.R.drawable.class, com.torbetra.app.R.mipmap.class);

      shouldResetApplet = ZJCrashMonitor.getInstance().startCrashCheck(this,8.0F,1);
      onStartupHook();
      // Makes this object the XLXUserImp delegate that bridge calls resolve to.
      XLXEngineData.getInstance().registerDelegates(this);
      SoLoader.init(this, /* native exopackage */ false);

      initReactBridge(this, getReactNativeHost().getReactInstanceManager());

      JPushModule.registerActivityLifecycle(this);

      XLXUMengPackage.preInitUmeng(this,null, null);

      ReachabilityManager.getInstance().setListener(this);
      ReachabilityManager.getInstance().register(getApplicationContext());

      // The push manager is initialized in release mode only when the APP_SERVER_SITE meta-data
      // equals 1.
      boolean release = (ZJSystem.getMetaDataInt(getApplicationContext(),"APP_SERVER_SITE") == 1);
      XLXPushManager.shared().init(getApplicationContext(),release);
      AppStateHelper.register(this, null);

      // Created last; confirmAgreement later destroys it on the UI thread and releases it on a
      // background thread.
      configSdk = new ConfigSDK(getApplicationContext());
      configSdk.preloadAds();
    }
  }

  private static void initReactBridge(Context context, ReactInstanceManager manager) {}

  private void onStartupHook() {}

}
