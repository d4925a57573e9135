/*
 * Colors the activity's status bar with the theme's colorPrimaryDark; if the theme lacks that
 * attribute, nothing changes.
 */
package com.priberio.qccheck.util;

import android.app.Activity;
import android.util.TypedValue;
import android.view.WindowManager;

import com.priberio.qccheck.R;

public class StatusBarCompat {

    /**
     * 状态栏使用主题的 colorPrimaryDark
     */
    public static void compat(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.colorPrimaryDark, value, true)) {
            // setStatusBarColor only takes effect while this flag is set.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(value.data);
        }
    }
}
