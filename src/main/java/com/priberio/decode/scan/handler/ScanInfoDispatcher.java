/*
 * Copies configuration supplied by the caller into static fields of AppConfig and CameraFlags,
 * where other code reads it; nothing is returned. The user name is written to
 * AppConfig.Identity.appId and also kept in a UserNameHolder, because setAppInfo rewrites appId
 * from that holder. applyScanInfo parses numeric strings from a ScanInfo into the crop settings
 * and may switch the Camera2 flag.
 */
package com.priberio.decode.scan.handler;

import android.text.TextUtils;

import com.priberio.decode.camera.flag.CameraFlags;
import com.priberio.decode.config.AppConfig;
import com.priberio.decode.scan.handler.holder.UserNameHolder;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.model.ScanInfo;

/**
 * 扫描配置分发器
 */
public class ScanInfoDispatcher implements ScanConfigurer {

    private UserNameHolder nameHolder = new UserNameHolder();

    /**
     * 位置信息保存
     */
    @Override
    public void setLocationDetails(double logitude, double latitude, String address) {
        AppConfig.Metrics.longitude = logitude;
        AppConfig.Metrics.latitude = latitude;
        AppConfig.Metrics.address = address;
    }

    /**
     * 用户名保存
     */
    @Override
    public void setUserName(String userName) {
        AppConfig.Identity.appId = userName;
        nameHolder.setUserName(userName);
    }

    @Override
    public void setAppInfo(AppInfo appInfo) {
        // Each AppInfo getter feeds a differently named Identity field, as written. userId takes
        // AppConfig.sdkVersion rather than any AppInfo value, and a null appInfo throws
        // NullPointerException.
        AppConfig.Identity.token = appInfo.getLang();
        AppConfig.Identity.appSecret = appInfo.getPackagename();
        AppConfig.Identity.appKey = appInfo.getSunkey();
        AppConfig.Identity.userId = AppConfig.sdkVersion;
        // appId becomes null if setUserName was never called on this dispatcher.
        AppConfig.Identity.appId = nameHolder.getUserName();
    }

    @Override
    public void setPhoneInfo(PhoneInfo phoneInfo) {
        AppConfig.MachineInfo.machineId = phoneInfo.getBrand();
        AppConfig.MachineInfo.serial = phoneInfo.getImei();
        AppConfig.MachineInfo.machineCode = phoneInfo.getModel();
        AppConfig.MachineInfo.machineVersion = phoneInfo.getOstype();
        AppConfig.MachineInfo.machineName = phoneInfo.getOsVersion();
    }

    /**
     * 扫描信息保存
     */
    public void applyScanInfo(ScanInfo scanInfo) {
        // Integer.parseInt throws NumberFormatException on null, empty or non-numeric text, so
        // these three values are required. Note that maxDistance feeds cropWidth and minDistance
        // feeds cropHeight; for example, "300" becomes 300.
        AppConfig.Crop.cropWidth = Integer.parseInt(scanInfo.getMaxDistance());
        AppConfig.Crop.cropHeight = Integer.parseInt(scanInfo.getMinDistance());
        AppConfig.Crop.cropMax = Integer.parseInt(scanInfo.getPicQuality());
        // maxDotSize is optional: when it is null or empty, cropMin keeps its previous value.
        if (scanInfo.getMaxDotSize() != null && scanInfo.getMaxDotSize().length() > 0) {
            AppConfig.Crop.cropMin = Integer.parseInt(scanInfo.getMaxDotSize());
        }

        // The camera type from the scan info is applied only while AppConfig.Flags.scanEnabled is
        // false.
        if (!AppConfig.Flags.scanEnabled) {
            String cameraType = scanInfo.getCameraType();
            if (!TextUtils.isEmpty(cameraType)) {
                // Only camera type "2" turns the Camera2 flag on; any other non-empty value
                // turns it off, and an empty value leaves it unchanged.
                CameraFlags.camera2Enabled = "2".equals(cameraType);
            }
        }
    }

    public void setNetworkEnabled(boolean enable) {
        AppConfig.Switches.networkEnabled = enable;
    }
}
