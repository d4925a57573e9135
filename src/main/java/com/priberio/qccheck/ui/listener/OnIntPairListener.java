package com.priberio.qccheck.ui.listener;

/**
 * 获取整数对的监听器
 */
public interface OnIntPairListener {

    /**
     * 获取两个索引
     *
     * @param rowIndex 行索引
     * @param colIndex 列索引
     */
    void onIntPair(int rowIndex, int colIndex);
}
