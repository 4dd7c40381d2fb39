package com.rallalia.zjlog;

import android.util.Log;

import org.apache.log4j.Logger;

/**
 * Log output class based on log4j<br>
 * <p>
 * 基于 log4j 的日志输出类
 */
public class ZJLog {

  /**
   * One logger shared by all callers; it is replaced whenever a different tag is requested.
   */
  private static Logger logger = null;
  /**
   * Default log configuration<br>
   * <p>
   * 缺省日志配置
   * */
  public static ZJLogConfig defaultConfig = new ZJLogConfig();

  /**
   * Write to the log<br>
   * <p>
   * 写入日志
   * */
  private static boolean writeLog(ZJLogConfig config, String tag, String msg, int level) {
    // Nothing is written when the config is missing or switched off, or when the message is null.
    if (config == null || !config.enabled || msg == null || !config.outputEnabled) {
      return false;
    }

    switch (level) {
      case Log.INFO:
        getLogger(config, tag).info(msg);
        break;
      case Log.WARN:
        getLogger(config, tag).warn(msg);
        break;
      case Log.ERROR:
        getLogger(config, tag).error(msg);
        break;
      // Every level other than info, warn and error, including verbose, is written as debug.
      default:
        getLogger(config, tag).debug(msg);
    }

    return true;
  }

  /**
   * Output error log<br>
   * <p>
   * 输出错误日志
   * */
  public static void error(String msg) {
    // getConfig() is called twice, but both calls return the same instance once it exists.
    errorWith(getConfig(), getConfig().getTag(), msg);
  }

  /**
   * Error log
   * @param config log profile
   * @param tag Logger name
   * @param msg Error messages
   * <p>
   * 错误日志
   * @param config 日志配置
   * @param tag 日志名
   * @param msg 错误信息
   */
  public static void errorWith(ZJLogConfig config, String tag, String msg) {
    writeLog(config, tag, msg, Log.ERROR);
  }

  /**
   * Output warning log<br>
   * <p>
   * 输出警告日志
   * */
  public static void warn(String msg) {
    writeLog(getConfig(), getConfig().getTag(), msg, Log.WARN);
  }

  /**
   * Output debug log<br>
   * <p>
   * 输出调试日志
   * */
  public static void debug(String msg) {
    debugWith(getConfig(), getConfig().getTag(), msg);
  }

  /**
   * Debug log
   * @param config log profile
   * @param tag Logger name
   * @param msg Debug information
   * <p>
   * 调试日志
   * @param config 日志配置
   * @param tag 日志名
   * @param msg 调试信息
   */
  public static void debugWith(ZJLogConfig config, String tag, String msg) {
    writeLog(config, tag, msg, Log.DEBUG);
  }

  private static ZJLogConfig getConfig() {
    // Recreates the default if a caller sets the public field to null.
    if (defaultConfig == null) {
      defaultConfig = new ZJLogConfig();
    }

    return defaultConfig;
  }

  /**
   * Get Logger
   * @param config log profile
   * @param tag Logger name
   * @return A Logger object corresponding to this log name
   * <p>
   * 获取 Logger
   * @param config 日志配置
   * @param tag 日志名
   * @return 本日志名对应的 Logger 对象
   */
  private static Logger getLogger(ZJLogConfig config, String tag) {
    // The first call with a config configures log4j and turns on native logging, and this happens
    // only once.
    if (config != null && logger == null) {
      config.configure();

      logger = Logger.getLogger(tag);
      // Only a custom config gets its own appender; the default config relies on appenders set up
      // by configure().
      if (config != getConfig()) {
        logger.addAppender(config.getAppender());
        // 不写入其他 category
        logger.setAdditivity(false);
      }
      ZJLogJni.OpenLog(true);
    }

    if (logger != null) {
      // tag must not be null here. A new tag swaps the shared logger, so callers that alternate
      // tags keep replacing it.
      if (!tag.equals(logger.getName())) {
        logger = Logger.getLogger(tag);
        // The appender is added only if none named after the tag is already attached, so repeated
        // tag switches do not stack appenders.
        if (logger.getAppender(tag) == null && config != getConfig()) {
          logger.addAppender(config.getAppender());
          // 不写入其他 category
          logger.setAdditivity(false);
        }
      }
    }

    return logger;
  }
}
