/*
 * Keeps a static debug flag that setDebugEnabled writes and that log and logDebug both read; while
 * it is set, each call builds the prefixed tag and the message as local strings.
 */
package com.cmic.gen.sdk.log;

public class SdkLogger {

    private static final SdkLogger instance = new SdkLogger();

    /**
     * Defaults to false, so both methods skip their body until setDebugEnabled(true) is called.
     */
    private static boolean debugEnabled = false;

    // 日志输出已关闭，这里只拼接内容
    public static void log(final String tag, final String msg) {
        if ( debugEnabled ) {
            String p = "CMCC-SDK:";

            String m = p + tag;
            String n = "" + msg;
        }
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        SdkLogger.debugEnabled = debugEnabled;
    }

    // 日志输出已关闭，这里只拼接内容
    public static void logDebug(final String tag, final String msg) {
        if ( debugEnabled ) {
            String p = "CMCC-SDK:";
            String m = p + tag;
            String n = "" + msg;
        }
    }
}
