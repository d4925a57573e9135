/*
 * Carrier handed to the decoder holding either a FrameData (Camera1 path) or a FrameInfo (Camera2
 * path); each listener sets only its own field.
 */
package com.priberio.decode.camera.preview.frame;

/**
 * 保存相机画面信息和解码需要的信息
 */
public class FrameHolder {
    private FrameData data;
    private FrameInfo info;

    public FrameData getData() {
        return data;
    }

    public void setData(FrameData data) {
        this.data = data;
    }

    public FrameInfo getInfo() {
        return info;
    }

    public void setInfo(FrameInfo info) {
        this.info = info;
    }
}
