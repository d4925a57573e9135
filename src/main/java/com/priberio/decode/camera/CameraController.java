/*
 * Chooses one camera back end when initDevice runs and forwards every later call to it. On SDK 21
 * or above with CameraFlags.camera2Enabled set it builds a Camera2Preview, otherwise a
 * CameraOnePreview, logs which one was picked and hands it the scan listener. Before initDevice
 * the delegate is null, so the other methods do nothing and switchFlashlight returns false.
 */
package com.priberio.decode.camera;

import android.app.Activity;
import android.view.TextureView;

import com.priberio.decode.camera.flag.CameraFlags;
import com.priberio.decode.camera.preview.CameraOnePreview;
import com.priberio.decode.camera.camera2.Camera2Preview;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.lib.utils.DeviceInfoUtil;
import com.priberio.lib.utils.log.LogUtils;

/**
 * 相机控制类
 */
public class CameraController implements CameraDevice2 {

    /**
     * Set only by initDevice; every other method checks it for null first.
     */
    private CameraDevice2 camera;
    private static String tag = "b";

    @Override
    public void initDevice(OnScanListener onScanListener) {
        // Android 5.0及以上使用Camera2
        if (DeviceInfoUtil.getSdkVersion() >= 21 && CameraFlags.camera2Enabled) {
            camera = new Camera2Preview();
            LogUtils.print(tag, "--------------------Camera2------------------------------------");
        } else {
            camera = new CameraOnePreview();
            LogUtils.print(tag, "--------------------Camera1------------------------------------");
        }

        camera.initDevice(onScanListener);
    }

    @Override
    public void openDevice(Activity activity, TextureView textureView) {
        if (camera != null) {
            camera.openDevice(activity, textureView);
        }
    }

    @Override
    public void closeDevice() {
        if (camera != null) {
            // The flash is switched off through the same back end before it is closed, so closing
            // always requests flash off first.
            camera.switchFlashlight(false);
            camera.closeDevice();
        }
    }

    @Override
    public boolean switchFlashlight(boolean flashLightOn) {
        if (camera != null) {
            return camera.switchFlashlight(flashLightOn);
        }

        return false;
    }

    @Override
    public void setOnScanListener(OnScanListener onScanListener) {
        if (camera != null) {
            camera.setOnScanListener(onScanListener);
        }
    }
}
