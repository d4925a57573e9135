/*
 * Area comparator for android.util.Size, a class that exists from API 21, which is why both
 * methods carry the TargetApi mark; any other argument type fails with ClassCastException.
 */
package com.priberio.decode.camera.comparator;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Size;

import java.util.Comparator;

/**
 * 分辨率比较
 */
public class SizeComparator implements Comparator {
    public SizeComparator() {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareAreas((Size) lhs, (Size) rhs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int compareAreas(Size lhs, Size rhs) {
        long leftArea = (long)lhs.getWidth() * lhs.getHeight();
        long rightArea = (long)rhs.getWidth() * rhs.getHeight();
        // Example: 1920x1080 (2073600) against 1280x720 (921600) gives 1.
        return Long.signum(leftArea - rightArea);
    }
}
