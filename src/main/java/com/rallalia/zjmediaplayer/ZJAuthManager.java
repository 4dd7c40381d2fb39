/*
 * Keeps one shared authentication manager that forwards app credentials and auth queries to native
 * code. Callers get it through shared() and call config() first: that stores the Context and
 * passes the id and secret to jniConfig, after which isAuthOK can be queried. isDebugMode depends
 * on the stored Context. The static block loads the native library when the class initialises and
 * only logs a load failure at debug level.
 */
package com.rallalia.zjmediaplayer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.rallalia.zjlog.ZJLog;

/**
 *
 * 鉴权管理类
 */
public class ZJAuthManager {
  private static ZJAuthManager mInstance = null;//单例引用

  /**
   * 上下文对象
   */
  private Context mContext = null;

  // 获取单例引用
  public synchronized static ZJAuthManager shared() {
    // Synchronized, so concurrent first calls create only one instance.
    if (mInstance == null)
      mInstance = new ZJAuthManager();
    return mInstance;
  }

  /**
   * 初始化鉴权配置信息
   * @param appId 应用ID
   * @param appSecret 应用级接入密钥
   * @return 鉴权配置是否成功
   */
  public boolean config(Context context, String appId, String appSecret){
    mContext = context;
    return jniConfig(appId, appSecret);
  }
  public static native boolean jniConfig(String appId, String appSecret);

  /**
   * 鉴权是否成功
   * @return 鉴权成功返回true
   */
  public boolean isAuthOK(){
    return jniIsAuthOK(this);
  }
  public static native boolean jniIsAuthOK(ZJAuthManager manager);

  /**
   * 判断应用是否为可调试版本
   * @return  返回true代表应用可调试，否则不可调试
   */
  public boolean isDebugMode(){
    // Before config() has run there is no Context, so the app is reported as not debuggable.
    if(mContext == null){
      return false;
    }
    PackageManager pm = mContext.getPackageManager();
    boolean bRet = false;
    try{
      // Tests the FLAG_DEBUGGABLE bit of this package's own ApplicationInfo. A package that cannot
      // be found counts as not debuggable.
      bRet =  ((pm.getApplicationInfo(mContext.getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }catch (PackageManager.NameNotFoundException e){
      bRet = false;
    }

    return  bRet;
  }

  /**
   * 开启调试模式
   */
  public void openDebugMode(){
    jniOpenDebugMode(this);
  }
  public static native void jniOpenDebugMode(ZJAuthManager manager);

  /**
   * 加载引擎代码库
   */
  static {

    try {
      System.loadLibrary("ZJMediaPlayer");
    } catch (UnsatisfiedLinkError e) {
      String errmsg = e.getMessage();
      ZJLog.debug(errmsg);
    }
  }
}
