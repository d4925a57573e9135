/*
 * Throttles clicks with one static timestamp shared by all callers.
 */
package com.priberio.qccheck.util;

public class TimeLimitUtil {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime = 0;

    /**
     * 返回 true 表示距上次有效点击已超过 1 秒，本次点击可以处理；连点时返回 false
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            // Rejected taps leave the timestamp alone, so taps at 0, 600 and 1200 ms pass, fail
            // and pass.
            lastClickTime = now;
            return true;
        }
        return false;
    }
}
