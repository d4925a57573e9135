/*
 * Compares SizeInfo wrappers by the area of the android.util.Size each returns, so a list of them
 * sorts by resolution in the same way the plain Size comparator does.
 */
package com.priberio.decode.camera.comparator;

import android.util.Size;

import com.priberio.decode.camera.model.SizeInfo;

import java.util.Comparator;

/**
 * 分辨率比较
 */
public class SizeInfoComparator implements Comparator {
    public SizeInfoComparator() {
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareAreas((SizeInfo) lhs, (SizeInfo) rhs);
    }

    public int compareAreas(SizeInfo lhs, SizeInfo rhs) {
        // A null Size from either wrapper throws NullPointerException, because no null check is
        // made here.
        Size leftSize = lhs.getSize();
        Size rightSize = rhs.getSize();
        long leftArea = (long)leftSize.getWidth() * leftSize.getHeight();
        long rightArea = (long)rightSize.getWidth() * rightSize.getHeight();
        return Long.signum(leftArea - rightArea);
    }
}
