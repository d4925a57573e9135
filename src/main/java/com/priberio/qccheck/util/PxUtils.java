/*
 * Converts dp or sp to pixels with the display metrics of the context's resources. The cast
 * truncates the result, so 1 dp at density 1.5 gives 1 px.
 */
package com.priberio.qccheck.util;

import android.content.Context;
import android.util.TypedValue;

public class PxUtils {

    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int spToPx(int sp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
