package com.priberio.qccheck.ui.listener;

import com.priberio.qccheck.ui.view.WheelView;

/**
 * 滚轮滑动监听器
 */
public interface OnWheelScrollListener {

    /**
     * 滚轮滑动监听器
     *
     * @param wheel     每一个滚轮的对象
     * @param wheelId   每一个滚轮的ID
     * @param selecetedIndex 滚动时选中的索引
     */
    void onWheelScroll(WheelView wheel,int wheelId, int selecetedIndex);
}
