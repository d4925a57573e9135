/*
 * Reports the current UI language as short codes, using either the given Context's configuration
 * or the App instance's resources and the default Locale. getLanguageMode maps the default locale
 * string to one of a fixed set of tags, and getLanguage returns that result.
 */
package com.priberio.qccheck.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.priberio.qccheck.App;
import com.priberio.qccheck.util.log.Mylog;

import java.util.Locale;

public class LanguageUtil {
    private String TAG = "LanguageUtil";

    /**
     * 根据当前语言，返回对应的语言类型
     */
    public static String checkLaunguageType(Context mContext) {
        // endsWith on the language code, so "zh" gives "zh", "en" gives "en", and anything else
        // gives an empty string.
        String language = mContext.getResources().getConfiguration().locale.getLanguage();
        if (language.endsWith("zh")) {
            return "zh";
        } else if (language.endsWith("en")) {
            return "en";
        } else {
//            默认的
            return "";
        }
    }

    public static String getLanguageCode() {
        // Reads the App.instance resources, so this only works once the App object has been
        // created.
        Resources resources = App.instance.getResources();
        Configuration config = resources.getConfiguration();
        return config.locale.getLanguage();
    }

    public static String getCountry() {
        Resources resources = App.instance.getResources();
        Configuration config = resources.getConfiguration();
        return config.locale.getCountry();
    }

    /**
     * Get language and country
     */
    public static String getLanguageAndCountry() {
        Resources resources = App.instance.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = config.locale;
        // The configuration locale fetched above is not used; the result is the JVM default locale
        // string, for example "zh_CN_#Hans" or "en_US".
        return Locale.getDefault().toString();
    }

    /**
     * Get language mode
     */
    public static String getLanguageMode() {
        String language = getLanguageAndCountry();
        Mylog.e("getLanguageMode", "language = " + language);
        // Order matters: traditional Chinese is checked first, so "zh_HK_#Hant" gives "zh_TW",
        // while "zh_CN_#Hans" gives "zh_CN". Any locale that matches none of the checks, such as
        // "fr_FR", falls back to "en".
        if (language.contains("Hant") || language.contains("zh_TW") || language.contains("zh_HK")) {
            return "zh_TW";
        } else if (language.contains("Hans") || language.contains("zh_CN")) {
            return "zh_CN";
        } else if (language.contains("en")) {
            return "en";
        } else if (language.contains("ja")) {
            return "ja";
        } else if (language.contains("ko")) {
            return "ko";
        } else {
            return "en";
        }
    }

    /**
     * Language for the "lang" request field and the web page, e.g. "zh_CN", "en"
     */
    public static String getLanguage(Context context) {
        // The context is not consulted; the result is always the same as getLanguageMode().
        return getLanguageMode();
    }

}
