package com.priberio.qccheck.ui.listener;

import com.priberio.qccheck.modules.pojo.PribeRio_Session;

import java.util.ArrayList;

/**
 * 获取Session列表
 */
public interface OnSessionListListener {

    /**
     * 获取Session列表
     *
     * @param selecedIndex 选中的索引
     * @param imageSessionList Session集合
     */
    void onSessionList(int selecedIndex, ArrayList<PribeRio_Session> imageSessionList);
}
