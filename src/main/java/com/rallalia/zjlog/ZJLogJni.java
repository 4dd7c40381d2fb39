package com.rallalia.zjlog;

/**
 * Native interface of the log library.<br>
 * <p>
 * 日志库的 native 接口。
 */
public class ZJLogJni {
  /**
   * This function allows you to set whether to open native log output
   * @param bEnable	true to enable
   * <p>
   * 本函数用来设置是否开启 native 日志输出
   * @param bEnable	true 为开启
   */
  public static native void OpenLog(boolean bEnable);

  /* Load the native log library. */
  static {
    try {
      // If the library is missing the error is swallowed, and a later OpenLog call will throw
      // UnsatisfiedLinkError.
      System.loadLibrary("ZJLog");
    } catch (UnsatisfiedLinkError e) {
      ZJLog.defaultConfig.getTag();
    }
  }
}
