/*
 * Thin wrappers over android.util.Log: d and debug both log at debug level, print at verbose, log
 * and logInfo at info, and logError at error.
 */
package com.priberio.lib.utils.log;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void print(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
