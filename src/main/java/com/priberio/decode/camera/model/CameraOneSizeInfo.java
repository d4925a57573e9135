/*
 * Pairs a Camera1 preview size with its aspect ratio and its difference from a target ratio. Only
 * the size can be read back through this class.
 */
package com.priberio.decode.camera.model;

import android.hardware.Camera;

/**
 * Camera1 预览尺寸及其宽高比(rate)、与目标比例之差(cha)
 */
public class CameraOneSizeInfo {
    private float rate;
    private float cha;
    private Camera.Size size;

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setCha(float cha) {
        this.cha = cha;
    }

    public Camera.Size getSize() {
        return size;
    }

    public void setSize(Camera.Size size) {
        this.size = size;
    }
}
