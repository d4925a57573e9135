package com.priberio.qccheck.ui.dialog;

/**
 * 选择索引的监听器
 */
public interface SelectIndexListener {

    /**
     * 索引被选中
     */
    void onIndexSelected(int index);
}
