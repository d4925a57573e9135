/*
 * Hands an image byte array to a native decoder loaded from the testJNI library and returns its
 * text result. Authentic-identification scans use decode mode 1 and every other code type uses 0.
 * Any exception is logged and turned into a null result.
 */
package com.ixletra.lib;

import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.config.AppConfig;

public class DecodeManager {
    private final String tag = DecodeManager.class.getSimpleName();

    static {
        System.loadLibrary("testJNI");
    }

    /**
     * 图片数据解析接口
     */
    public native String stringFromJNI(int decodeMode, int checkDIPinDecode, int adjust,
                                       int width, int height, int rotatekind, byte[] image);

    public synchronized String decodeBytes(byte[] data, int rotatekind, int codeType) {
        String decodeValue = null;
        try {
            int decodeMode = 0;
            if (codeType == ScanType.authenticIdentification.getValue()) {
                decodeMode = 1;
            } else {
                decodeMode = 0;
            }
            // Width and height come from the shared crop settings rather than from the data, so
            // callers must pass a buffer cropped to AppConfig.Crop.cropWidth by cropMin.
            decodeValue = stringFromJNI(decodeMode, 0, 0, AppConfig.Crop.cropWidth, AppConfig.Crop.cropMin, rotatekind, data);

        } catch (Exception e) {
            decodeValue = null;
            e.printStackTrace();
        }
        return decodeValue;
    }
}
