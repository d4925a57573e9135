/*
 * Reads and writes string and long values in the app's default SharedPreferences. It also exposes
 * key names prefixed with the configured machine id and code.
 */
package com.priberio.decode.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.priberio.decode.config.AppConfig;

public class PrefsUtil {
    /**
     * Built once at class load from the AppConfig values, so keys differ per machine id and code.
     */
    private static final String boolTimeKey = AppConfig.MachineInfo.machineId + "_" + AppConfig.MachineInfo.machineCode + "BOOL_TIME_KEY";
    public static final String imeiKey = AppConfig.MachineInfo.machineId + "_" + AppConfig.MachineInfo.machineCode + "APP_IMEI_KEY";
    public static final String imeiTimeKey = AppConfig.MachineInfo.machineId + "_" + AppConfig.MachineInfo.machineCode
            + "APP_IMEI_TIME_KEY";

    /**
     * With a null context, putString2 quietly stores nothing. commit writes synchronously, so
     * calling this on the main thread blocks until the disk write finishes.
     */
    public static synchronized void putString2(final Context context, String key, String value) {
        if (context == null)
            return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit()
                .putString(key, value)
                .commit();
    }

    /**
     * A null context gives null, while a missing key gives "", so callers can tell the two cases
     * apart.
     */
    public static synchronized String getString2(final Context context, String key) {
        if (context == null)
            return null;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(key, "");
    }

    public static synchronized void putLong2(final Context context, String key, long value) {
        if (context == null)
            return;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit()
                .putLong(key, value)
                .commit();
    }

    /**
     * Both a null context and a missing key give 0, so a stored 0 cannot be told apart from an
     * absent value.
     */
    public static synchronized long getLong2(final Context context, String key) {
        if (context == null)
            return 0;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getLong(key, 0);
    }



}
