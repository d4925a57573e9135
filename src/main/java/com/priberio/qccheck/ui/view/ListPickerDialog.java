/*
 * Builds, shows and returns a one-shot AlertDialog list in a single static call, so callers keep
 * the returned dialog only if they need to dismiss it themselves. A tap closes the dialog and
 * reports the tapped index; backing out instead goes to the optional cancel listener and never to
 * onPick.
 */
package com.priberio.qccheck.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 列表选择对话框: 标题加一列选项, 点击一项后关闭并回调它的索引
 */
public class ListPickerDialog {

    public interface OnPickListener {
        /**
         * @param index 选中项的索引
         */
        void onPick(int index);
    }

    /**
     * @param cancelListener 对话框被取消时的回调, 可为null
     */
    public static AlertDialog show(Context context, String title, String[] items,
                                   DialogInterface.OnCancelListener cancelListener,
                                   final OnPickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before onPick runs; with a null listener a tap only
                        // closes it.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onPick(which);
                        }
                    }
                })
                .setOnCancelListener(cancelListener)
                .create();
        // The dialog is already on screen when it is returned.
        dialog.show();
        return dialog;
    }
}
