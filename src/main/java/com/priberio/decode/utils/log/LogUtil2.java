/*
 * Forwards SDK debug and error messages to LogUtils without changing tag or text.
 */
package com.priberio.decode.utils.log;

import com.priberio.lib.utils.log.LogUtils;

/**
 * SDK日志
 */
public class LogUtil2 {

    public static void logDebug(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }

    public static void logError(String tag, String msg) {
        LogUtils.logError(tag, msg);
    }
}
