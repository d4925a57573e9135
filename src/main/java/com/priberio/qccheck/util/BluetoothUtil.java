package com.priberio.qccheck.util;

/**
 * Text helpers for the Bluetooth scanner's messages. The scanner sends "{key:value}" text such as
 * "{result:1}", "{voltage:3.7}" or "passwordrequest", and a decode result as "{decoderesult:" plus
 * 20-character pieces that the screens join into one "qccCode,payload" string.
 */
public class BluetoothUtil {

    /**
     * 去掉字符串中的"\r"和"\n"
     */
    public static String removeEnterChar(String str) {
        return str.replace("\r", "").replace("\n", "");
    }

    /**
     * 去掉开头的"{"和结尾的"}"。Braces inside the text are kept, so two packed messages such as
     * "{result:1}{result:1}" give "result:1}{result:1", and the callers cut the value at "}".
     * A decode result's last piece loses its "}" here, which makes it shorter than 20.
     */
    public static String dealBluetoothString(String str) {
        if (str.startsWith("{")) {
            str = str.substring(1);
        }
        if (str.endsWith("}")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Splits a joined decode result at ","; element 0 is the qcc code, element 1 the payload
     * ("vid.cid." in its first 14 characters, then tid and pid), as in CodeValueDisposeUtils.
     */
    public static String[] getTwoScanResult(String code) {
        return code.split(",");
    }

    /**
     * Display text for the value of a "{voltage:X}" reply, e.g. "3.7" gives "3.7V".
     */
    public static String getDeviceVoltage(String voltage) {
        return voltage.trim() + "V";
    }
}
