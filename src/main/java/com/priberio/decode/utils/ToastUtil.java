/*
 * Shows short toasts through one shared Toast instance.
 */
package com.priberio.decode.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 统一管理消息提示  ：消息提示框统一管理，能避免用户过多操作后出现过多的消息提示框
 */

public class ToastUtil {
    /**
     * Created on the first call with that call's context and reused afterwards.
     */
    private static Toast toast;

    //无需每次都重新创建   防止消息重复显示
    public static void showToast(Context context, String content) {
        // Reusing one Toast replaces the visible text instead of queuing another toast.
        if (toast == null) {
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
        toast.show();
    }
    //toast居中
    public static void showToastCenter(Context context, String content) {
        if (toast == null) {
            toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        } else {
            toast.setText(content);
        }
          // The gravity stays set on the shared Toast, so later showToast calls also appear
          // centered.
          toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
