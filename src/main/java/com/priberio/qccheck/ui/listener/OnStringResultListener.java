package com.priberio.qccheck.ui.listener;

/**
 * 获取字符串结果的监听器
 */
public interface OnStringResultListener {

    /**
     * 获取字符串结果
     *
     * @param selecedIndex 选中了索引
     * @param strResult 字符结果
     */
    void onStringResult(int selecedIndex, String strResult);
}
