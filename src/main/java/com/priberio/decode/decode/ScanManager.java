/*
 * Singleton whose one operation, checkAuthorization, prepares device authorization. When
 * DeviceIdRecorder has not been initialized, it asks NetworkClient to validate the configuration.
 * When a non-empty machine serial is configured, it then records the device id.
 */
package com.priberio.decode.decode;

import android.app.Activity;

import com.priberio.decode.authorization.DeviceIdRecorder;
import com.priberio.decode.config.AppConfig;
import com.priberio.decode.network.NetworkClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描管理器
 */
public class ScanManager {
    private final String TAG = ScanManager.class.getSimpleName();

    private static boolean initialized;


    private List<Object> listeners;
    private List<Object> pending;


    private List<Object> callbacks;

    /**
     * Holder idiom: the instance is created on first use when the nested class loads, and class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        public static ScanManager instance = new ScanManager();
    }

    public static ScanManager getInstance() {
        return Holder.instance;
    }

    private ScanManager() {
        listeners = new ArrayList<>();
        pending = new ArrayList<>();

        callbacks = new ArrayList<>();
        initialized = false;
    }

    public void checkAuthorization(final Activity context) {
        //检查授权
        if (!DeviceIdRecorder.initialized)
            NetworkClient.getInstance().validateConfig();

        boolean authorized = DeviceIdRecorder.initialized;

        // The device id is recorded only for a non-null serial longer than zero characters.
        if (null != AppConfig.MachineInfo.serial && AppConfig.MachineInfo.serial.length() > 0) {
            DeviceIdRecorder.recordDeviceId();
        }
    }
}
