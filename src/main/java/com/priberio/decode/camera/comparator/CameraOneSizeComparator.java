/*
 * Orders CameraOneSizeInfo items by the pixel area of the size each wraps; the raw Comparator
 * casts both arguments, so any other type throws ClassCastException.
 */
package com.priberio.decode.camera.comparator;

import com.priberio.decode.camera.model.CameraOneSizeInfo;

import java.util.Comparator;

public class CameraOneSizeComparator implements Comparator {
    public CameraOneSizeComparator() {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareAreas((CameraOneSizeInfo) lhs, (CameraOneSizeInfo) rhs);
    }

    public int compareAreas(CameraOneSizeInfo lhs, CameraOneSizeInfo rhs) {
        long leftArea = (long) lhs.getSize().width * lhs.getSize().height;
        long rightArea = (long) rhs.getSize().width * rhs.getSize().height;
        // Multiplying in long avoids int overflow, and Long.signum reduces the difference to -1, 0
        // or 1.
        return Long.signum(leftArea - rightArea);
    }
}
