package com.priberio.qccheck.ui.dialog;

import com.priberio.qccheck.modules.pojo.InputDialogClass;

/**
 * 输入对话框的监听器
 */
public interface InputDialogListener {

    /**
     * 获取输入信息
     *
     * @param inputDialogClass 装有输入信息的实体类对象
     */
    void getInputDialogClass(InputDialogClass inputDialogClass);

    /**
     * 选择了对应的值
     *
     * @param i 索引
     */
    void select(int i);
}
