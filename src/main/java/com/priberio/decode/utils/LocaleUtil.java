/*
 * Converts the device locale into one of five supported language codes, with English as the
 * fallback.
 */
package com.priberio.decode.utils;

import android.content.Context;

import java.util.Locale;

public class LocaleUtil {
// 读取配置中的locale，但返回的始终是默认locale
public static String getLocale(Context context) {
    // With or without a context the result is the same default locale string.
    if (context == null) {
        return Locale.getDefault().toString();
    }
    Locale list = context.getResources().getConfiguration().locale;
    return Locale.getDefault().toString();
}

    /**
     * The checks are substring matches in a fixed order, so the first hit decides. Example:
     * "zh_HK" gives zh_TW, "zh_CN_#Hans" gives zh_CN, "ja_JP" gives ja, and "fr_FR" matches
     * nothing and gives en.
     */
    public static String getLanguageCode(Context context) {
        String code;

        String locale = getLocale(context);
        if(locale.contains("Hant")||locale.contains("zh_TW")||locale.contains("zh_HK")) { //Traditional Chinese: Chinese(Taiwan)/Hant(HongKong-->Hant)
            code = "zh_TW";
        } else if(locale.contains("Hans")||locale.contains("zh_CN")) { //Simplified Chinese: Chinese(Mainland)/Hans
            code = "zh_CN";
        } else if(locale.contains("en")) {
            code = "en";
        } else if(locale.contains("ja")) {
            code = "ja";
        }else if(locale.contains("ko")) {
            code = "ko";
        } else {
            code = "en";
        }
        return code;
    }


}
