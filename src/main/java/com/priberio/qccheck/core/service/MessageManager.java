/*
 * Singleton front that passes messages to StoragePaths.messageDao for storage.
 */
package com.priberio.qccheck.core.service;

import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.modules.pojo.PribeRio_Message;

/**
 * 消息相关
 */
public class MessageManager<T> {
    public static MessageManager instance;

    public MessageManager() {

    }

    public static MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * Stores the message only; needs DatabaseInitializer.init to have set messageDao.
     */
    public void sendMessage(PribeRio_Message message) {
        // The boolean from insertMessage is dropped, so the caller is not told when an insert
        // fails.
        StoragePaths.messageDao.insertMessage(message);
    }

}
