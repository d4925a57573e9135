/*
 * Abstract base that forwards each CameraDevice2 call to a CameraController it creates lazily.
 * initDevice must run first, because it creates that delegate. Until then openDevice, closeDevice
 * and setOnScanListener do nothing, and switchFlashlight returns false. Subclasses supply
 * setScanMode.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.view.TextureView;

import com.priberio.decode.camera.CameraController;
import com.priberio.decode.camera.CameraDevice2;
import com.priberio.decode.scan.listener.OnScanListener;

/**
 * 设备控制器
 */
public abstract class BaseScanManage implements CameraDevice2 {
    private CameraDevice2 device;
    private boolean isOpenFlashlight = false;

    /**
     * 初始化设备
     */
    @Override
    public void initDevice(OnScanListener listener) {
        // A repeat call keeps the existing controller and calls initDevice on it again with the
        // new listener.
        if (device == null) device = new CameraController();
        device.initDevice(listener);
    }

    /**
     * 开启扫描
     */
    @Override
    public void openDevice(Activity activity, TextureView textureView) {
        if (device != null) {
            device.openDevice(activity, textureView);
        }
    }

    /**
     * 停止扫描
     */
    @Override
    public void closeDevice() {
        if (device != null) {
            device.closeDevice();
        }
    }

    /**
     * 打开闪光灯
     */
    @Override
    public boolean switchFlashlight(boolean enable) {
        if (device != null) {
            // The result is cached so that isOpenFlashlight reports the last value returned here,
            // without asking the device.
            isOpenFlashlight = device.switchFlashlight(enable);
            return isOpenFlashlight;
        }
        isOpenFlashlight = false;
        return false;
    }


    @Override
    public void setOnScanListener(OnScanListener listener) {
        if (device != null) {
            device.setOnScanListener(listener);
        }
    }

    public boolean isOpenFlashlight() {
        return isOpenFlashlight;
    }

    public abstract int setScanMode(int modeParam);


}
