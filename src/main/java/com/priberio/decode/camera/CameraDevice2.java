/*
 * Camera back-end contract used by CameraController: start with a scan listener, open into an
 * Activity's TextureView, close, toggle the flash, and replace the listener.
 */
package com.priberio.decode.camera;

import android.app.Activity;
import android.view.TextureView;

import com.priberio.decode.scan.listener.OnScanListener;

/**
 * 相机操作抽象类
 */
public interface CameraDevice2 {
    void initDevice(OnScanListener onScanListener);
    void openDevice(Activity activity, TextureView texureView);
    void closeDevice();
    boolean switchFlashlight(boolean flashLightOn);
    void setOnScanListener(OnScanListener onScanListener);
}
