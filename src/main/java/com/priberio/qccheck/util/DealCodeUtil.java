/*
 * Cuts the fixed 16-character tail off a code; shorter input throws
 * StringIndexOutOfBoundsException.
 */
package com.priberio.qccheck.util;

public class DealCodeUtil {
    /** 码尾部的校验信息长度：结果类型 1 位 + 15 位 */
    private static final int CHECK_INFO_LENGTH = 16;

    /**
     * 去掉鉴伪结果类型位及其后的校验信息，得到码本身，用于判断是否同一个码
     */
    public static String getRealCode(String code) {
        return code.substring(0, code.length() - CHECK_INFO_LENGTH);
    }
}
