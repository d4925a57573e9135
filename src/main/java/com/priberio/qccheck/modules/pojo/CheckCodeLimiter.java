/*
 * Suppresses repeated scans of the same code. checkCode keeps only the text before the first dot
 * and accepts it unless it equals the last accepted code and arrives within the interval. The last
 * code and its time are static, so every caller shares them, and they change only when a code is
 * accepted.
 */
package com.priberio.qccheck.modules.pojo;

import com.priberio.qccheck.util.log.Mylog;

public class CheckCodeLimiter {

    private static String lastCode = "";
    private static Long lastTime = 0L;
    /**
     * The interval in milliseconds. Each checkCode call overwrites it, so the latest caller's
     * value is the one acceptCode uses.
     */
    private static int intervalMs = 0;

    public static boolean checkCode(String rawCode,Long time,int interval){
        intervalMs = interval;
        synchronized (CheckCodeLimiter.class) {
            if (null == rawCode || rawCode.length() <= 0) {
                return false;
            }
            //Note: To check whether this code duplicates the recent valid code within the interval,
            //      return false if so, or true if not
            String[] sArray = rawCode.split("\\.");
            // split drops trailing empty strings, so an input made only of dots, such as "...",
            // yields an empty array and is rejected here.
            if (sArray.length <= 0) {
                return false;
            }
            return acceptCode(sArray[0],time);
        }
    }

    private static boolean acceptCode(String code,Long time){
        Mylog.e("CheckCode","if(null == code || time == 0)");
        if(null == code || time == 0){
            return false;
        }

        Mylog.e("CheckCode","codeS = " + lastCode + "  code = " + code + "  time-timeS = "+(time - lastTime));

        // Example with interval 1000: A at 5000 is accepted. A at 5600 is rejected (600 < 1000)
        // and leaves lastTime at 5000. B at 5700 is accepted. A at 6000 would also have passed
        // (1000 >= 1000).
        if(!lastCode.equals(code) || time - lastTime >= intervalMs)
        {
            lastCode = code;
            lastTime = time;
            return  true;
        }

        return  false;
    }

}
