/*
 * Camera1 preview callback that loads each frame's bytes into a reused FrameData, together with
 * the preview size read from the owning CameraOnePreview. It then passes the shared FrameHolder to
 * ScanDecoder with the first argument true, where the Camera2 listener passes false.
 */
package com.priberio.decode.camera.core;

import android.hardware.Camera;

import com.ixletra.lib.DecodeManager;
import com.priberio.decode.camera.preview.frame.FrameData;
import com.priberio.decode.camera.preview.frame.FrameHolder;
import com.priberio.decode.camera.preview.CameraOnePreview;
import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.scan.listener.OnScanListener;

/**
 * 相机预览回调
 */
public class PreviewFrameListener implements Camera.PreviewCallback {

    private static final String tag = "a";
    private OnScanListener scanListener;
    private FrameHolder frameHolder;
    private FrameData frameData;
    private DecodeManager decodeManager;
    private CameraOnePreview cameraDevice;

    public PreviewFrameListener(CameraOnePreview cameraDevice, OnScanListener scanListener) {
        this.cameraDevice = cameraDevice;
        this.scanListener = scanListener;
        initialize();
    }

    private void initialize() {
        decodeManager = new DecodeManager();
        frameHolder = new FrameHolder();
        frameData = new FrameData();
        frameHolder.setData(frameData);
    }

    public void setScanListener(OnScanListener scanListener) {
        this.scanListener = scanListener;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Without an owning preview the frame is ignored, because the preview size cannot be read.
        if (cameraDevice == null)  return;
        // Camera preview frame size
        Camera.Size cameraSize = cameraDevice.getPreviewSize();

        frameData.setHeight(cameraSize.height);
        frameData.setWidth(cameraSize.width);
        // The callback's array is stored by reference, not copied.
        frameData.setBytes(data);

        ScanDecoder.getInstance().startScan(true, frameHolder, scanListener);
    }
}
