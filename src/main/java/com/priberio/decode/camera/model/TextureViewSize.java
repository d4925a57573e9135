/*
 * Read-only width and height pair in pixels, as returned by AutoFitTextureView.getTextureViewSize.
 */
package com.priberio.decode.camera.model;

/**
 * 预览控件的宽高
 */
public class TextureViewSize {
    private int width;
    private int height;

    public TextureViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
