/*
 * Builds popup windows from layouts and wires their controls to an InputDialogListener. Each
 * builder returns a focusable popup from createPopup that closes on an outside touch. It is full
 * width or a fraction of the display width, and showPopUp places it above an anchor view. The
 * focus-time bar reads the saved focus time from SettingManager for its start position but reports
 * only the chosen step; the listener does any saving. The input dialog writes its trimmed texts
 * back into the InputDialogClass it was given.
 */
package com.priberio.qccheck.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priberio.qccheck.R;
import com.priberio.qccheck.modules.pojo.InputDialogClass;
import com.priberio.qccheck.ui.dialog.InputDialogListener;
import com.priberio.qccheck.util.settingManager.SettingManager;

/**
 * 弹出窗口工具类: 对焦时间条, 扫描页更多菜单, 单文本单按钮提示框, 输入对话框
 * 返回的PopupWindow由调用者显示和关闭, 按钮点击通过InputDialogListener.select(控件id)回调
 */
public class ViewUtils {

    /** 对焦时间条的档数: 0 为自动, n 为 (1 + 0.1n) 秒 */
    private static final int FOCUS_TIME_STEPS = 10;

    /**
     * 对焦时间选择条, 松手时回调 select(档位索引)
     */
    public static PopupWindow getFocusTimeBarView(final Activity activity, final InputDialogListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_focus_time_bar, null);
        final TextView valueText = (TextView) view.findViewById(R.id.tv_focus_time_value);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.sb_focus_time);
        // Progress runs 0..10: eleven positions, with 0 for auto and 10 for 2.0 s.
        seekBar.setMax(FOCUS_TIME_STEPS);

        // 当前保存的对焦时间(毫秒)换算回档位
        int savedMs = SettingManager.getInstance().getFocusTimeData();
        // A saved value of 0 or less keeps step 0, shown as auto.
        int index = 0;
        if (savedMs > 0) {
            // For example, 1500 ms gives (1.5 - 1) * 10 = 5; 500 ms gives -5 and 3000 ms gives 20,
            // which clamp to 0 and 10.
            index = Math.round((savedMs / 1000.0F - 1.0F) * 10);
            index = Math.max(0, Math.min(FOCUS_TIME_STEPS, index));
        }
        // This runs before the listener is attached, so the start position fires no callback, and
        // the label is filled on the next line by hand.
        seekBar.setProgress(index);
        valueText.setText(focusTimeText(activity, index));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every change, including the user's drag.
                valueText.setText(focusTimeText(seekBar.getContext(), progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    // Reports the step index, not milliseconds, and only when the finger lifts, so
                    // a drag across several steps gives one callback.
                    listener.select(seekBar.getProgress());
                }
            }
        });

        return createPopup(view, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static String focusTimeText(Context context, int index) {
        if (index <= 0) {
            return context.getString(R.string.string_focus_time_auto);
        }
        // Locale.ROOT keeps a dot as the decimal mark on any device locale; step 3 shows "1.3s".
        return String.format(java.util.Locale.ROOT, "%.1fs", 1.0F + index * 0.1F);
    }

    /**
     * 扫描页的更多菜单: 个人中心, 服务(展开蓝牙连接)
     */
    public static PopupWindow getScanMoreMenuView(Activity activity, final InputDialogListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_scan_more_menu, null);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // All three rows share this listener and report their own view id, so the
                    // caller tells them apart by id.
                    listener.select(v.getId());
                }
            }
        };
        view.findViewById(R.id.ll_show_personal).setOnClickListener(clickListener);
        view.findViewById(R.id.ll_show_services).setOnClickListener(clickListener);
        view.findViewById(R.id.ll_connect_blue_tooth).setOnClickListener(clickListener);

        // Two fifths of the display width in pixels; 1080 px gives 432.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth() * 2 / 5;
        return createPopup(view, width);
    }

    /**
     * 一个标题, 一段文字, 一个确定按钮(R.id.btn_confirm)
     */
    public static PopupWindow oneTextOneButtonView(Activity activity, String title, String content,
                                                   final InputDialogListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_one_text_one_button, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        Button confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        titleView.setText(title);
        contentView.setText(content);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only reports btn_confirm's id. The popup stays open until the caller
                    // dismisses it.
                    listener.select(v.getId());
                }
            }
        });

        int width = activity.getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        return createPopup(view, width);
    }

    /**
     * 输入对话框: 标题, 设备名, 两个输入框, 文本, 左右两个按钮
     * 右按钮先把输入内容写入 InputDialogClass 并回调 getInputDialogClass, 再回调 select
     */
    public static PopupWindow showOneInputDialog(Activity activity, final InputDialogClass idc,
                                                 final InputDialogListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_one_input_dialog, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView deviceNameView = (TextView) view.findViewById(R.id.tv_device_name);
        final EditText input1 = (EditText) view.findViewById(R.id.et_input1);
        final EditText input2 = (EditText) view.findViewById(R.id.et_input2);
        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        Button leftButton = (Button) view.findViewById(R.id.btn_left_one_editview);
        Button rightButton = (Button) view.findViewById(R.id.btn_right_one_editview);

        titleView.setText(idc.title);
        deviceNameView.setText(idc.deviceName);
        // Boolean.TRUE.equals treats a null flag as false, so an unset flag leaves the view
        // visible.
        deviceNameView.setVisibility(Boolean.TRUE.equals(idc.isDeviceNameGone) ? View.GONE : View.VISIBLE);
        input1.setText(idc.input1);
        input1.setHint(idc.input1Hint);
        input1.setVisibility(Boolean.TRUE.equals(idc.isInput1Gone) ? View.GONE : View.VISIBLE);
        input2.setText(idc.input2);
        input2.setHint(idc.input2Hint);
        input2.setVisibility(Boolean.TRUE.equals(idc.isInput2Gone) ? View.GONE : View.VISIBLE);
        contentView.setText(idc.textViewContext);
        contentView.setVisibility(Boolean.TRUE.equals(idc.isTextViewGone) ? View.GONE : View.VISIBLE);
        leftButton.setText(idc.leftButtonText);
        rightButton.setText(idc.rightButtonText);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The left button reports only its id; the typed text is not copied back into
                    // idc.
                    listener.select(v.getId());
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's InputDialogClass is updated even when listener is null.
                // getInputDialogClass runs before select, so the handler for the button id can
                // read the new values.
                idc.input1 = input1.getText().toString().trim();
                idc.input2 = input2.getText().toString().trim();
                if (listener != null) {
                    listener.getInputDialogClass(idc);
                    listener.select(v.getId());
                }
            }
        });

        int width = activity.getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        return createPopup(view, width);
    }

    /**
     * 在anchor的上方显示弹出窗口, 与anchor左对齐
     */
    public static void showPopUp(Activity activity, View anchor, PopupWindow popupWindow) {
        View contentView = popupWindow.getContentView();
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so for those the display width
        // bounds the measurement.
        int width = popupWindow.getWidth() > 0 ? popupWindow.getWidth()
                : activity.getWindowManager().getDefaultDisplay().getWidth();
        // The popup has not been laid out yet, so it is measured here to learn how far to lift it.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Screen coordinates with NO_GRAVITY: x is the anchor's left edge, and y is the anchor's
        // top minus the popup height, so the popup's bottom touches the anchor.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0], location[1] - contentView.getMeasuredHeight());
    }

    private static PopupWindow createPopup(View view, int width) {
        // focusable true gives the popup key input, which the EditTexts and the back key need.
        PopupWindow popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景时点击外部和返回键才能关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }
}
