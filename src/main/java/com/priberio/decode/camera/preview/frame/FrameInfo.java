/*
 * Describes one Camera2 image plane for decoding: its pixel size, the copied bytes, the crop
 * rectangle, and the strides needed to locate a pixel in the data.
 */
package com.priberio.decode.camera.preview.frame;

import android.graphics.Rect;

/**
 * 要解码Image需要的信息
 */
public class FrameInfo {
    private int width;
    private int height;
    private byte[] data;
    /**
     * Pixel stride is the byte step between neighbouring pixels in a row, and row stride is the
     * step between the starts of rows; the pixel at (x, y) sits at y*rowStride + x*pixelStride, so
     * row stride 736 and pixel stride 1 put (2, 3) at 2210.
     */
    private int pixelStride;
    private int rowStride;
    private Rect cropRect;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public int getPixelStride() {
        return pixelStride;
    }

    public void setPixelStride(int pixelStride) {
        this.pixelStride = pixelStride;
    }

    public int getRowStride() {
        return rowStride;
    }

    public void setRowStride(int rowStride) {
        this.rowStride = rowStride;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
