/*
 * Sets AppConfig.machineInfo.machineCode to the device identifier, re-reading it from the device
 * at most once a day. Between reads it uses the copy cached in preferences, along with the time
 * that copy was saved.
 */
package com.priberio.decode.authorization;

import android.annotation.SuppressLint;

import com.priberio.decode.config.AppConfig;
import com.priberio.decode.utils.PrefsUtil;
import com.priberio.lib.utils.DeviceInfoUtil;

@Deprecated
public class DeviceIdRecorder {
	public static boolean initialized=false;
    private static final String tagName = "a";

    /**
     * 设备码归档
     */
    @SuppressLint("HardwareIds")
    public static void recordDeviceId() {
        try {
            if (AppConfig.context != null) {
                long timeValue = PrefsUtil.getLong2(AppConfig.context, PrefsUtil.imeiTimeKey);
                long delta = System.currentTimeMillis() - timeValue;
                // 1000*60*60*24 is 86,400,000 ms, so a value saved less than a day ago is reused
                // without querying the device.
                if (delta < 1000 * 60 * 60 * 24) {
                    AppConfig.machineInfo.machineCode = PrefsUtil.getString2(AppConfig.context, PrefsUtil.imeiKey);
                } else {
                    AppConfig.machineInfo.machineCode = DeviceInfoUtil.getImei(AppConfig.context);
                    PrefsUtil.putString2(AppConfig.context, PrefsUtil.imeiKey, AppConfig.machineInfo.machineCode);
                    PrefsUtil.putLong2(AppConfig.context, PrefsUtil.imeiTimeKey, System.currentTimeMillis());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
