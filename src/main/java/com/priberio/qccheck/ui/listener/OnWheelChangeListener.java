package com.priberio.qccheck.ui.listener;

import com.priberio.qccheck.ui.view.WheelView;

/**
 * WheelView的监听器
 */
public interface OnWheelChangeListener{

    /**
     * wheel滑动的响应
     *
     * @param wheel 滑动的wheel对象
     */
    void onWheelScrollStart(WheelView wheel);

    /**
     * wheel滑动结束的响应
     *
     * @param wheel 滑动的wheel对象
     */
    void onWheelScrollEnd(WheelView wheel);
}
