/*
 * Writes each message to the Android log, wrapped in ### markers, and then through LogUtil.logToSD
 * with a level label. An exception from the second write is printed and not passed on to the
 * caller.
 */
package com.priberio.qccheck.util.log;

import android.util.Log;

import com.priberio.qccheck.util.LogUtil;

public class Mylog {
    public static boolean debugEnable = true;

    public static void d(String tag, String msg) {
        Log.d(tag, "### " + msg + " ###");
        try {
            // d records its message under the level label INFO, not DEBUG.
            LogUtil.logToSD(tag, "INFO", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void w(String tag, String msg) {
        Log.w(tag, "### " + msg + " ###");
        try {
            LogUtil.logToSD(tag, "WARN", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void e(String tag, String msg) {
        Log.e(tag, "### " + msg + " ###");
        try {
            LogUtil.logToSD(tag, "ERROR", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
