/*
 * Pairs a Rect and a Point as one scan area in plain mutable fields with no checks; either stays
 * null until set.
 */
package com.priberio.decode.decode.request;

import android.graphics.Point;
import android.graphics.Rect;

public class ScanArea {

    private Rect rect;

    private Point point;

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }
}
