/*
 * TextureView subclass whose constructors all chain to the three-argument super constructor, with
 * defStyle 0 and null attributes by default, plus a getter that captures the current size.
 */
package com.priberio.decode.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.priberio.decode.camera.model.TextureViewSize;

/**
 * 相机预览控件，预览画面通过变换矩阵铺满控件
 */
public class AutoFitTextureView extends TextureView {

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 控件当前的宽高
     */
    public TextureViewSize getTextureViewSize() {
        // Returns a new object on each call, and before layout both values are 0, so callers
        // should read it after the view is measured.
        return new TextureViewSize(getWidth(), getHeight());
    }
}
