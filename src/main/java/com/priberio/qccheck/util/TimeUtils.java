/*
 * Formats times as text: the current time through ObtainTime, or a millisecond time in the pattern
 * and zone of the caller's format.
 */
package com.priberio.qccheck.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTimeInString() {
        return ObtainTime.getInstance().getCurrentTime();
    }

    /**
     * 毫秒时间按给定格式输出
     */
    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(timeInMillis));
    }
}
