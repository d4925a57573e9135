/*
 * Static helpers that cut a scanned code string at fixed positions. A comma splits it into two
 * halves, and the first 14 characters form a dot-separated left segment. The digits from position
 * 14 carry a 9-digit field followed by another. No method checks length or format, so a missing
 * comma or dot, a short string or non-digits end in a runtime exception.
 */
package com.priberio.qccheck.util.code;

import android.text.TextUtils;

public class CodeValueDisposeUtils {

    /**
     * 扫码前半段（逗号前）
     **/
    public static String scanCodePre(String sncode) {
        String[] scanArray = sncode.split(",");
        String scanCodePre = scanArray[0];
        return scanCodePre;
    }

    /**
     * 扫码后半段（逗号后）
     **/
    public static String scanCodeLater(String sncode) {
        String[] scanArray = sncode.split(",");
        String scanCodeLater = scanArray[1];
        return scanCodeLater;
    }

    /**
     * 获取前半段加tid+pid中的有效数字
     **/
    public static String getCodeValue(String sncode) {
        String snCode = scanCodeLater(sncode);
        // Example: a later half of "12345678901234000000123.5" gives "12345678901234" plus
        // "000000123", so this returns "12345678901234000000123".
        String fristPart = snCode.substring(0, 14);
        String tidandpid = snCode.substring(14,snCode.length());
        String tidandpidtemp = tidandpid.substring(0,tidandpid.indexOf("."));
        return fristPart+tidandpidtemp;
    }


    /**
     * tid或pid 从left固定位置截取到末尾
     **/
    public static String getTipPid(String sncode) {
        // Empty or null input is returned unchanged rather than cut.
        if (!TextUtils.isEmpty(sncode) && sncode != null) {
            String sncodepid = sncode.substring(14, sncode.length());
            return sncodepid;
        } else {
            return sncode;
        }
    }


    /**
     *获取tlp_ID
     **/
    public static String getTid(String sncode){
        if (!TextUtils.isEmpty(sncode) && sncode != null) {
            String tidandpid = sncode.substring(14, sncode.length());
            // Takes the nine characters after position 14; parsing drops leading zeros, so
            // "000000042" becomes "42".
            String tid = tidandpid.substring(0,9);
            String tidl = "" + Long.parseLong(tid);
            return tidl;
        }else {
            return sncode;
        }
    }

    /**
     *获取payload_ID
     **/
    public static String getPid(String sncode){
        if (!TextUtils.isEmpty(sncode) && sncode != null) {
            String tidandpid = sncode.substring(14, sncode.length());
            String pid = tidandpid.substring(9);
            String pidl = ""+Long.parseLong(pid);
            return pidl;
        }else {
            return sncode;
        }
    }


    /**
     *获取VID
     **/
    public static String getVid(String sncode){
        String sncodeleft = sncode.substring(0,14);
        int first = sncodeleft.indexOf(".");
        String vid = sncodeleft.substring(0,first);
        return vid;
    }

    /**
     *获取CID
     **/
    public static String getCid(String sncode){
        String sncodeleft = sncode.substring(0,14);
        // Drops four characters, matching a three-character vid and its dot: for "123.4567.89012"
        // getVid gives "123" and this gives "4567".
        String sncodelefts = sncodeleft.substring(4);
        int second = sncodelefts.indexOf(".");
        String cid = sncodelefts.substring(0,second);
        return cid;
    }
}
