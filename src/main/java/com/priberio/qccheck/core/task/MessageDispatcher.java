/*
 * Handles each message on the fixed pool in two steps. cacheMessage appends it to
 * SessionCache.messages, numbering it after the last entry when a filter applies, and notifies
 * listeners. sendMessage then hands it to MessageCache and updates the xmpp SessionManager's
 * session. Each step locks the dispatcher separately, so separate dispatches can interleave
 * between steps.
 */
package com.priberio.qccheck.core.task;

import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.core.cache.MessageCache;
import com.priberio.qccheck.core.state.SessionCache;
import com.priberio.qccheck.core.executor.TaskExecutor;
import com.priberio.qccheck.modules.pojo.PribeRio_Message;
import com.priberio.qccheck.util.log.Mylog;

public class MessageDispatcher {
    public static MessageDispatcher instance;

    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    private synchronized void cacheMessage(PribeRio_Message message) {
        // When AppGlobals.lastError is set, only messages whose sender matches it or
        // AppGlobals.xmppUserId are kept. When it is null, every message is appended without an
        // id.
        if (AppGlobals.lastError != null) {
            if (message.sender.equals(AppGlobals.lastError)
                    || message.sender.equals(AppGlobals.xmppUserId)) {
                // Number the message after the last cached one
                int size = SessionCache.messages.size();
                if (size > 0) {
                    // Example: if the last cached message has id 7, this one gets 8; an empty list
                    // starts at 1.
                    int id = SessionCache.messages.get(size - 1).id + 1;
                    message.id = id;
                } else {
                    message.id = 1;
                }
                if (SessionCache.messages.size() > 0) {
                    // The new message's updateTime takes the createTime of the message before it;
                    // the first message keeps whatever updateTime it already had.
                    message.updateTime =
                            SessionCache.messages.get(SessionCache.messages.size() - 1).createTime;
                }
                SessionCache.messages.add(message);
            }
        } else {
            SessionCache.messages.add(message);
        }

        // Listeners are notified even when the filter dropped the message.
        com.priberio.qccheck.xmpp.manager.MessageManager.getInstance().notifyListeners(0x02);
        Mylog.e("tt", "----------------------saveMessageToCache--------------------------------");
    }

    private synchronized void sendMessage(PribeRio_Message message) {
        MessageCache.getInstance().saveMessage(message);
        com.priberio.qccheck.xmpp.manager.SessionManager.getInstance().updateSession(message);
    }

    public void dispatchMessage(final PribeRio_Message message, final String from) {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // Caching runs before sending, so the local list already holds the message when
                // its session is updated.
                cacheMessage(message);
                sendMessage(message);
            }
        });
    }
}
