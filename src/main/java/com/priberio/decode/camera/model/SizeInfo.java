/*
 * Pairs a Camera2 Size with its aspect ratio and its difference from the view's ratio, as filled
 * in by Camera2Preview.chooseBestPreviewSize and ranked there by SizeInfoComparator.
 */
package com.priberio.decode.camera.model;

import android.util.Size;

/**
 * Camera2 预览尺寸及其宽高比(rate)、与目标比例之差(cha)
 */
public class SizeInfo {
    private float rate;
    private float cha;
    private Size size;

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setCha(float cha) {
        this.cha = cha;
    }

    public Size getSize() {
        return size;
    }

    public void setSize(Size size) {
        this.size = size;
    }
}
