/*
 * Turns each Camera2 ImageReader frame into a FrameInfo and hands it to the shared ScanDecoder
 * with the first argument false. One FrameHolder and one FrameInfo are made in the constructor and
 * reused for every frame. The length of the reused byte array is fixed by the size of the first
 * frame's plane buffer. Only the first plane is copied, together with its strides, pixel size and
 * crop rect. Decoding starts only while a scan listener is set; any exception is printed and that
 * frame is dropped.
 */
package com.priberio.decode.camera.core;

import android.graphics.Rect;
import android.media.Image;
import android.media.ImageReader;

import com.priberio.decode.camera.preview.frame.FrameHolder;
import com.priberio.decode.camera.preview.frame.FrameInfo;
import com.priberio.decode.decode.ScanDecoder;
import com.priberio.decode.scan.listener.OnScanListener;

import java.nio.ByteBuffer;

/**
 * 对ImageReader获取到的像素数据的监听
 * 当获取到像素数据时进行解码
 */
public class ImageCaptureListener implements ImageReader.OnImageAvailableListener {
    private String tag = "ImageCaptureListener";
    private FrameHolder frameHolder;
    private FrameInfo frameInfo;
    /**
     * Allocated on the first frame only and overwritten by each later frame, so the decoder always
     * sees the bytes of the newest image.
     */
    private byte[] frameBytes;
    private OnScanListener scanListener;

    public ImageCaptureListener(OnScanListener scanListener) {
        this.scanListener = scanListener;
        initialize();
    }

    private void initialize() {
        frameHolder = new FrameHolder();
        frameInfo = new FrameInfo();
        frameHolder.setInfo(frameInfo);
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        try {
            Image image = reader.acquireNextImage();
            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane[] planes = image.getPlanes();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            Rect cropRect = image.getCropRect();

            ByteBuffer buffer = planes[0].getBuffer();
            if (frameBytes == null) {
                frameBytes = new byte[buffer.remaining()];
            }

            buffer.get(frameBytes);

            frameInfo.setHeight(height);
            frameInfo.setWidth(width);
            frameInfo.setCropRect(cropRect);
            frameInfo.setData(frameBytes);
            frameInfo.setPixelStride(pixelStride);
            frameInfo.setRowStride(rowStride);

            // The image is closed right after its bytes are copied and before decoding starts,
            // which returns the buffer to the reader while the decode works on the copy.
            image.close();

            if (scanListener != null) {
                    ScanDecoder.getInstance().startScan(false, frameHolder, scanListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScanListener(OnScanListener scanListener) {
        this.scanListener = scanListener;
    }
}
