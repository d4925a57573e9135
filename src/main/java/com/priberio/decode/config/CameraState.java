/*
 * Static camera state shared across the package: the chosen camera id, which starts at -1, preview
 * sizes for the Camera2 and Camera1 APIs, flags and a last-frame timestamp.
 */
package com.priberio.decode.config;

import android.hardware.Camera;
import android.os.Environment;
import android.util.Size;

import com.priberio.decode.flags.DebugFlags;

import java.io.File;

/**
 * 摄像头状态
 */
public class CameraState {
    public static int cameraId = -1;
    /**
     * 预览图片大小
     */
    public static Size previewSize;
    /**
     * 相机支持的分辨率
     */
    public static android.hardware.Camera.Size cameraPreviewSize;

    /**
     * 检查设备是否支持当前相机
     */
    public static boolean supportedCheck = DebugFlags.isEnabled();

    public static boolean camera2Enabled = true;

    public static long lastFrameTime = 0;

    public static boolean focusEnabled = true;

    public static final String externalDir = Environment.getExternalStorageDirectory().getPath();
    public static final String camera2Dir = externalDir + File.separator + "Camera2" + File.separator;
}
