/*
 * Shows a count on a MsgView: the number itself, or "99+" above 99.
 */
package com.priberio.qccheck.ui.view.widget.badge;

import android.util.TypedValue;
import android.view.View;

import com.priberio.qccheck.ui.view.widget.MsgView;

public class MsgBadgeHelper {

    public static void show(MsgView msgView, int num) {
        msgView.setVisibility(View.VISIBLE);
        msgView.setText(num > 99 ? "99+" : String.valueOf(num));
        // A little room on both sides keeps "99+" off the rounded ends.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                msgView.getResources().getDisplayMetrics());
        msgView.setPadding(padding, 0, padding, 0);
    }
}
