package com.priberio.qccheck.ui.listener;

/**
 * 选择索引的监听器
 */
public interface OnIndexChangedListener {

    /**
     * 索引被改变了
     *
     * @param index 当前的索引
     */
    void onIndexChanged(int index);
}
