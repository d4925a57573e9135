/*
 * A NumberPicker that forwards its scroll state and value changes to the app's own wheel listener
 * types. init, run by both constructors, installs NumberPicker's scroll and value listeners once;
 * they look up the wheel listener fields on every event, so the setters can be called at any time.
 * Calling NumberPicker's own setOnScrollListener or setOnValueChangedListener from outside would
 * replace these and stop the forwarding.
 */
package com.priberio.qccheck.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.priberio.qccheck.ui.listener.OnWheelChangeListener;
import com.priberio.qccheck.ui.listener.OnWheelScrollListener;

/**
 * 滚轮选择控件: 滑动开始/结束回调OnWheelChangeListener, 选中项改变回调OnWheelScrollListener
 */
public class WheelView extends NumberPicker {
    private OnWheelChangeListener wheelChangeListener;
    private OnWheelScrollListener wheelScrollListener;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (wheelChangeListener == null) {
                    return;
                }
                // Only the start of a finger drag and the return to idle are forwarded; fling
                // states are dropped.
                if (scrollState == SCROLL_STATE_IDLE) {
                    wheelChangeListener.onWheelScrollEnd(WheelView.this);
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    wheelChangeListener.onWheelScrollStart(WheelView.this);
                }
            }
        });
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (wheelScrollListener != null) {
                    // The index is the value minus the minimum, and setItems sets the minimum to
                    // 0, so picking the third item reports 2; getId lets one listener serve
                    // several wheels.
                    wheelScrollListener.onWheelScroll(WheelView.this, getId(), newVal - getMinValue());
                }
            }
        });
    }

    /**
     * 设置滚轮的条目, 选中索引从0开始
     */
    public void setItems(String[] items) {
        // Displayed values are cleared first so the old array is never paired with the new range
        // while min and max change, for example going from 5 items to 8.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty array gives a maximum of -1, which NumberPicker rejects.
        setMaxValue(items.length - 1);
        setDisplayedValues(items);
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        wheelChangeListener = listener;
    }

    public void setOnWheelScrollListener(OnWheelScrollListener listener) {
        wheelScrollListener = listener;
    }
}
