package com.rallalia.zjlog;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Log configuration: switches, the logger name, and the log4j output.<br>
 * <p>
 * 日志配置
 */
public class ZJLogConfig {
  /**
   * %-5p pads the level to five characters; %c is the logger name.
   */
  private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5p [%c] %m%n";

  /** Logging on or off. */
  public boolean enabled = true;
  /** Output on or off. */
  public boolean outputEnabled = true;
  private Appender appender;

  /** Logger name. */
  public String getTag() {
    return "ZJLog";
  }

  /** Sets up log4j: the root logger writes through this config's appender. */
  public void configure() {
    Logger root = Logger.getRootLogger();
    // Checked by the appender's name, which is the tag, so repeated calls add no second appender.
    if (root.getAppender(getTag()) == null) {
      root.addAppender(getAppender());
    }
  }

  /** The console appender of this config, named after its tag. */
  public synchronized Appender getAppender() {
    if (appender == null) {
      ConsoleAppender console = new ConsoleAppender(new PatternLayout(PATTERN));
      console.setName(getTag());
      appender = console;
    }
    return appender;
  }
}
