/*
 * Holds one Camera1 preview frame: its width and height in pixels and the raw byte array, which
 * PreviewFrameListener fills on every frame.
 */
package com.priberio.decode.camera.preview.frame;

/**
 * 相机画面宽高和字节数组
 */
public class FrameData {
    private int width;
    private int height;
    private byte[] bytes;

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

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
