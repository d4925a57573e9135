/*
 * Measures two views and packs them into a ScanArea: the preview ImageView's rectangle in window
 * coordinates and the TextureView's width and height. PriberioScanManage passes the result to the
 * decoder through setScreenInfo.
 */
package com.priberio.decode.scan.preview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.TextureView;
import android.widget.ImageView;

import com.priberio.decode.decode.request.ScanArea;

/**
 * 构建预览区域信息
 */
public class PreviewInfoFactory {

    //计算扫描层的尺寸
    private Rect computeViewRect(ImageView previewView) {
        int[] location = new int[2];
        previewView.getLocationInWindow(location);

        int rectLeft = location[0];
        // Both top and bottom are shifted down by 15 pixels. For example, a 300x300 view at (40,
        // 200) gives Rect(40, 215, 340, 515).
        int rectTop  = location[1] + 15;
        int rectRight = rectLeft + previewView.getWidth();
        int rectBottom = rectTop + previewView.getHeight();

        return new Rect(rectLeft, rectTop, rectRight, rectBottom);
    }

    //计算TextureView的尺寸
    private Point computeViewSize(TextureView textureView) {
        // The size is read at call time, so it is zero before layout.
        int point_w = textureView.getWidth();
        int point_h = textureView.getHeight();
        return new Point(point_w, point_h);
    }

    /**
     * 创建视图信息
     */
    public ScanArea createPreviewInfo(ImageView previewView, TextureView textureView) {
        Rect rect = computeViewRect(previewView);
        Point point = computeViewSize(textureView);

        ScanArea info = new ScanArea();
        info.setPoint(point);
        info.setRect(rect);

        return info;
    }
}
