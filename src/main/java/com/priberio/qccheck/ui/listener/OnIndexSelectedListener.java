package com.priberio.qccheck.ui.listener;

/**
 * 选择索引的监听器
 */
public interface OnIndexSelectedListener {

    /**
     * 索引被选中
     *
     * @param index 选中的索引
     */
    void onIndexSelected(int index);
}
