package com.priberio.decode.decode.crop;

import android.graphics.Rect;

public class FrameCropper {
    private static final String TAG = "a";

    /**
     * @param fullImage 整个预览图像数据 (Y 分量)
     * @param width     fullImage的宽
     * @param height    fullImage的高
     * @return 从fullImage开头拷贝的 width*height 字节数据
     */
    public static byte[] copyPrefix(byte[] fullImage, int width, int height) {
        byte[] preViewData1 = new byte[width * height];
        System.arraycopy(fullImage, 0, preViewData1, 0, width * height);
        return preViewData1;
    }


    /**
     * 从完整预览数据中裁剪出方框内或四角形框内的灰度像素数据，用于方框识码/四角形框定码.
     *
     * <p>通用数据裁剪函数
     *
     * @param frameData 完整预览数据
     * @param frameW    完整预览数据的宽
     * @param frameH    完整预览数据的高
     * @param rect      裁剪范围，一般情况为方框取景框范围 或者 四角形取景框范围
     * @return 方框内或四角形框内像素的灰度数据, rect为null时返回frameData
     */
    public static byte[] cropRegion(byte[] frameData, int frameW, int frameH, Rect rect) {
        if (rect == null) {
            return frameData;
        }
        int rectW = rect.width();
        int rectH = rect.height();
        byte[] newData = new byte[rectW * rectH];
        int indexChar = rect.top * frameW + rect.left;
        int newIdx = 0;

        for (int i = 0; i < rectH; i++) {
            System.arraycopy(frameData, indexChar, newData, newIdx, rectW);
            newIdx += rectW;
            indexChar += frameW;
        }
        return newData;
    }

    /**
     *  方框内或四角形框内的灰度像素数据，用于方框识码/四角形框定码【正体】，此处实现与cropRegion相同
     *
     * @param frameData 完整预览数据
     * @param frameW    完整预览数据的宽
     * @param rect      裁剪范围，一般情况为方框取景框范围 或者 四角形取景框范围
     * @return 方框内或四角形框内像素的灰度数据, rect为null时返回frameData
     */
    public static byte[] cropRect(byte[] frameData, int frameW, Rect rect) {
        if (rect == null) {
            return frameData;
        }
        int rectW = rect.width();
        int rectH = rect.height();
        byte[] newData = new byte[rectW * rectH];
        int indexChar = rect.top * frameW + rect.left;
        int newIdx = 0;
        for (int i = 0; i < rectH; i++) {
            System.arraycopy(frameData, indexChar, newData, newIdx, rectW);
            newIdx += rectW;
            indexChar += frameW;
        }
        return newData;
    }


    public static byte[] cropToSquare(byte[] data, int width, int squareLenth) {
        byte[] newData = null;
        if (width > squareLenth) {
            newData = new byte[squareLenth * squareLenth];
            // 逐行拷贝数据
            int src_i = 0, dst_i = 0, hi = 0;
            for (hi = 0; hi < squareLenth; hi++) {
                src_i = hi * width;
                dst_i = hi * squareLenth;
                System.arraycopy(data, src_i, newData, dst_i, squareLenth);
            }

        } else { //width <= squareLenth, 默认为width == squareLenth;
            newData = new byte[width * width];
            int src_i = 0, dst_i = 0;
            for (int hi = 0; hi < width; hi++) {
                src_i = hi * width;
                dst_i = hi * width;
                System.arraycopy(data, src_i, newData, dst_i, width);
            }

        }

        return newData;
    }


    /**
     * 当手机尺寸小于屏幕尺寸时, 居中放置
     *
     * @param data    input
     * @param mWidth  手机设置的预览宽
     * @param mHeight 手机设置的预览高
     * @param screen  屏幕的小矩形区域
     * @return 居中放置后的数据, 尺寸不合适或screen为null时返回data
     */
    public static byte[] cropCentered(byte[] data, int mWidth, int mHeight, Rect screen) {
        if (screen == null) {
            return data;
        }
        int sw = screen.height();
        int sh = screen.width();
        if (mHeight > sw || mWidth > sh) {
            return data;
        }

        // 逐行拷贝数据
        int y = sh / 2 - mWidth / 2;
        int x = sw / 2 - mHeight / 2;
        byte[] newData = new byte[sh * sw];
        int src_i = 0, dst_i = 0;
        dst_i = x * sh + y;
        int line = mHeight;
        for (int hi = 0; hi < line; hi++) {
            System.arraycopy(data, src_i, newData, dst_i, mWidth);
            src_i += mWidth;
            dst_i += sh;
        }

        return newData;
    }

    /**
     * 当手机尺寸不小于目标尺寸时, 居中返回一个目标尺寸的矩形, 否则返回左上角的目标尺寸矩形
     *
     * @param mWidth   手机的宽
     * @param mHeight  手机的高
     * @param sWidth   目标矩形的宽
     * @param sHeight  目标矩形的高
     * @return 目标矩形
     */
    public static Rect centerRect(int mWidth, int mHeight, int sWidth, int sHeight) {
        Rect rect;
        if (mHeight >= sHeight && mWidth >= sWidth) {
            int left = mWidth / 2 - sWidth / 2;
            int top = mHeight / 2 - sHeight / 2;
            rect = new Rect(left, top, sWidth + left, sHeight + top);
        } else {
            rect = new Rect(0, 0, sWidth, sHeight);
        }

        return rect;
    }

    /**
     * @param rect      裁剪范围，一般情况为方框取景框范围 或者 四角形取景框范围
     * @param lineBytes 每一行像素所占字节
     * @param pixBytes  每个像素所占字节
     * @param frameData 完整预览数据
     * @return 方框内或四角形框内像素的数据
     */
    public static byte[] copyRectBytes(Rect rect, int lineBytes, int pixBytes, byte[] frameData) {
        int boxW = rect.width();
        int boxH = rect.height();
        int boxT = rect.top;
        int boxL = rect.left;
        byte[] newData = new byte[boxW * pixBytes * boxH];
        int totalOffset = boxT * lineBytes + boxL * pixBytes;
        int dstIdx = 0;
        for (int i = 0; i < boxH; i++) {
            System.arraycopy(frameData, totalOffset, newData, dstIdx, boxW * pixBytes);
            dstIdx += boxW * pixBytes;
            totalOffset += lineBytes;
        }
        return newData;
    }

}
