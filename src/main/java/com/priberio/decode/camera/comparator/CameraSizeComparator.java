/*
 * Orders android.hardware.Camera.Size values by width times height, so equal areas with different
 * shapes, such as 640x480 and 480x640, compare as equal.
 */
package com.priberio.decode.camera.comparator;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * 分辨率比较
 */
public class CameraSizeComparator implements Comparator {
    public CameraSizeComparator() {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareAreas((android.hardware.Camera.Size) lhs, (android.hardware.Camera.Size) rhs);
    }

    public int compareAreas(android.hardware.Camera.Size lhs, android.hardware.Camera.Size rhs) {
        long leftArea = (long)lhs.width * lhs.height;
        long rightArea = (long)rhs.width * rhs.height;
            // Returns only -1, 0 or 1, and the long products keep large sizes clear of int
            // overflow.
            return Long.signum(leftArea - rightArea);
    }
}
