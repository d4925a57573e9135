/*
 * Gives one shared entry point for chat messages. Saving forwards the message to
 * MessageManager.sendMessage, while reading and removing by sender go straight to static
 * MessageRepository methods, so writes and reads pass through different classes.
 */
package com.priberio.qccheck.core.cache;

import com.priberio.qccheck.config.MessageRepository;
import com.priberio.qccheck.core.service.MessageManager;
import com.priberio.qccheck.modules.pojo.PribeRio_Message;

import java.util.ArrayList;

public class MessageCache {
    private static MessageCache instance;

    public static MessageCache getInstance() {
        if (instance == null) {
            instance = new MessageCache();
        }
        return instance;
    }

    public void saveMessage(PribeRio_Message message) {
        MessageManager.getInstance().sendMessage(message);
    }

    public ArrayList<PribeRio_Message> getMessages() {
        return MessageRepository.getMessages();
    }

    public void removeMessages(String sender) {
        MessageRepository.removeMessages(sender);
    }
}
