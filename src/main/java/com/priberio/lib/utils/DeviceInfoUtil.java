/*
 * Static readers of device and app details from Build, the Context and its locale, plus the SDK
 * key via SDKManager; nothing is cached, so every call reads current values.
 */
package com.priberio.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.priberio.decode.authorization.SDKManager;

/**
 * 设备信息
 */
public class DeviceInfoUtil {

    public static int getSdkVersion() {
        // API level as an integer, e.g. 28 on Android 9, whereas getOsVersion returns the release
        // name such as "9".
        return Build.VERSION.SDK_INT;
    }

    /**
     * 没有电话权限或读取不到时返回空串
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId throws SecurityException without phone-state permission; the catch
                // below turns that into the fallback.
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return imei == null ? "" : imei;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getLanguage(Context context) {
        // Read at call time, so a locale change shows on the next call.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    /**
     * SDK key：清单 meta-data com.priberio.lbsapi.API_KEY
     */
    public static String getSunkey(Context context) {
        return SDKManager.getInstance().getSDKKey(context);
    }
}
