package com.priberio.qccheck.ui.listener;

import com.priberio.qccheck.modules.pojo.PribeRio_Session;

import java.util.ArrayList;

/**
 * Session加载完毕的监听器
 */
public interface OnSessionsLoadedListener {

    /**
     * Session加载完毕
     *
     * @param id 传入的ID值
     * @param sessions 附带的Session集合
     */
    void onSessionsLoaded(int id, ArrayList<PribeRio_Session> sessions);
}
