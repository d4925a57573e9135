/*
 * Entry point for incoming XMPP message stanzas. It drops error stanzas, and drops group-chat
 * messages whose resource matches this account. It then builds a PribeRio_Message from the JSON
 * body and, for most types, passes it to MessageDispatcher. Two types are handled here first:
 * REMOVEJICHA tears down the check sessions and the sender's session and messages, and COMPANYMSG
 * passes only when a per-sender preference allows it. A message with a null or empty body is
 * logged and then dropped.
 */
package com.priberio.qccheck.xmpp.manager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.priberio.qccheck.App;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.core.cache.MessageCache;
import com.priberio.qccheck.core.state.SessionCache;
import com.priberio.qccheck.core.task.MessageDispatcher;
import com.priberio.qccheck.core.task.SessionTasks;
import com.priberio.qccheck.modules.pojo.PribeRio_Message;
import com.priberio.qccheck.ui.listener.OnIndexSelectedListener;
import com.priberio.qccheck.util.JsonUtils;
import com.priberio.qccheck.util.StringUtils;
import com.priberio.qccheck.util.log.Mylog;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Message;

public class MessageManager {
    private static MessageManager instance;
    private final String tag = MessageManager.class.getSimpleName();
    private ArrayList<OnIndexSelectedListener> listeners = new ArrayList<>();

    public static MessageManager getInstance() {
        if (instance == null)
            instance = new MessageManager();
        return instance;
    }
    /**
     * Synchronized, so messages are handled one at a time on this manager.
     */
    public synchronized void handleMessage(Message message) {
        Mylog.e(tag, "reciver:" + message.toXML().toString());
        if (message.getType() == Message.Type.error) {
            return;//过滤接受错误信息
        }
        // In group chat the part after the last slash of the sender is the occupant. For example,
        // "room@conf/alice" gives "alice", and the message is ignored if that equals
        // AppGlobals.xmppUserId.
        if (message.getType() == Message.Type.groupchat) {
            String from = message.getFrom();
            if (from != null && from.indexOf("/") != -1) {
                String userFrom = from.substring(from.lastIndexOf("/") + 1, from.length());
                if (userFrom != null && userFrom.length() > 0 && userFrom.equals(AppGlobals.xmppUserId)) {
                    return;
                }
            }
        }
        PribeRio_Message msg = new PribeRio_Message();
        msg.sender = StringUtils.getNameindexJid(message.getFrom().toString());
        String tt = msg.sender;
        boolean b=tt.equals("localhost");
        msg.receiver = StringUtils.getNameindexJid(message.getTo());
        Mylog.e(tag, "from " + msg.sender + ", to " + msg.receiver);

        if (message.getBody() != null && message.getBody().length() > 0) {
            // In the parsed body, readState picks the message type and sendState holds the content
            // kind that SessionManager checks. createTime is set to the local time of receipt, not
            // taken from the body.
            PribeRio_Message msgn = JsonUtils.getInstance().JsonParseMessage(message.getBody());
            msg.sendState = msgn.sendState;
            msg.readState = msgn.readState;
            msg.body = msgn.body;
            msg.fileName = msgn.fileName;
            msg.contentType = msgn.contentType;
            msg.extraData = msgn.extraData;
            msg.createTime = System.currentTimeMillis();
            msg.extra = AppGlobals.xmppUserId;
            msg.subType = 0;

            //判断消息类型
            if(msgn.readState==PribeRio_Message.Type.REMOVEJICHA.value)
            {
                // The broadcast is sent only while App.instance exists. All CHECKMSG sessions are
                // cleared before the asynchronous refresh. Then the sender's session and its
                // cached messages are removed, and the message itself is never dispatched.
                if(App.instance!=null) {
                    Intent changeIntent = new Intent("sun_tech_action_request_lifting_identity_notification");
                    App.instance.sendBroadcast(changeIntent);
                }
                SessionManager.getInstance().clearSessionType(PribeRio_Message.Type.CHECKMSG.value);
                SessionTasks.getInstance().refreshSessionsAsync();

                SessionTasks.getInstance().removeSessionAsync(msg.sender);//此处从会话列表删除
                SessionCache.currentCompany = null;
                MessageCache.getInstance().removeMessages(msg.sender);//删除消息
                return;
            }
            else if(msgn.readState==PribeRio_Message.Type.COMPANYMSG.value)
            {
                String mtt = msg.sender;//公司消息过滤
                // The preference key is the account id followed by the sender, so account "u1" and
                // sender "c9" give the key "u1c9". The default of true lets messages through
                // unless that key was stored as false.
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(App.instance);
                boolean hasCompanyMessage = sp.getBoolean( AppGlobals.xmppUserId+mtt, true);
                if(!hasCompanyMessage) {
                    return;
                }
            }
            // Reached by every type except REMOVEJICHA, and by COMPANYMSG only when its preference
            // allows it.
            MessageDispatcher.getInstance().dispatchMessage(msg, msg.sender);
        }
    }
    public synchronized void notifyListeners(int index) {
        for (OnIndexSelectedListener l : listeners)
            l.onIndexSelected(index);
    }
}
