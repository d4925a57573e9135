/*
 * Turns messages into conversation sessions stored in core.cache.SessionCache and publishes the
 * updated lists to listeners. updateSession works out the peer, the type and the unread increment,
 * then merges into any existing session. It then republishes either the check sessions (code 13)
 * or the active user sessions (code 8). Publishing user sessions also sends their unread total
 * (code 12) and mirrors them into core.state.SessionCache.recentSessions.
 */
package com.priberio.qccheck.xmpp.manager;

import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.core.cache.SessionCache;
import com.priberio.qccheck.modules.pojo.PribeRio_Message;
import com.priberio.qccheck.modules.pojo.PribeRio_Session;
import com.priberio.qccheck.ui.listener.OnIntPairListener;
import com.priberio.qccheck.ui.listener.OnSessionListListener;
import com.priberio.qccheck.ui.listener.OnSessionsLoadedListener;
import com.priberio.qccheck.util.StringUtils;

import java.util.ArrayList;

public class SessionManager {
    private static SessionManager instance;
    private ArrayList<OnSessionsLoadedListener> messageListeners = new ArrayList<>();
    private ArrayList<OnIntPairListener> unreadListeners = new ArrayList<>();
    private ArrayList<OnSessionListListener> sessionListListeners = new ArrayList<>();

    private ArrayList<Object> listeners = new ArrayList<>();

    public static SessionManager getInstance() {
        if (instance == null)
            instance = new SessionManager();
        return instance;
    }
    /**
     * Sends an index code and a session list to each sessions-loaded listener; updateUserSessions
     * uses code 8.
     */
    public synchronized void notifySessionListeners(int index, ArrayList<PribeRio_Session> items) {
        for (OnSessionsLoadedListener l : messageListeners)
            l.onSessionsLoaded(index, items);
    }

    private void notifyUnreadCount(int index, int greenhandStar) {
        for (OnIntPairListener l : unreadListeners)
            l.onIntPair(index, greenhandStar);
    }

    private void notifySessionListChanged(int index, ArrayList<PribeRio_Session> items) {
        for (OnSessionListListener l : sessionListListeners)
            l.onSessionList(index, items);
    }

    public void updateSession(PribeRio_Message item) {
        PribeRio_Session sess = new PribeRio_Session();
        sess.from = AppGlobals.xmppUserId;
        // The peer is the sender when the receiver equals this account (in changeEmailFormat
        // form), and the receiver otherwise. For example, if account u1 gets a message from bob,
        // to is bob.
        sess.to = item.receiver.equals(StringUtils.changeEmailFormat(AppGlobals.xmppUserId)) ? item.sender : item.receiver;
        sess.owner = AppGlobals.xmppUserId;
        sess.time = item.createTime;
        // The session type comes from the message's readState, the same field MessageManager uses
        // to pick the message type.
        sess.type = item.readState;
        if (sess.type == PribeRio_Message.Type.USERMSG.value) {
            // No unread increment is given when AppGlobals.lastError equals the peer; the same
            // test appears in the company, group and default branches.
            if (!(AppGlobals.lastError != null && AppGlobals.lastError.equals(sess.to)))
                sess.unReadCount = 1;
        } else if (sess.type == PribeRio_Message.Type.CHECKMSG.value) {
            // Check messages count as unread only while StoragePaths.isUploading is false.
            if(!StoragePaths.isUploading) sess.unReadCount = 1;
        } else if (sess.type == PribeRio_Message.Type.COMPANYMSG.value) {
            String mtt = sess.to;
            if (!(AppGlobals.lastError != null && AppGlobals.lastError.equals(sess.to)))
                sess.unReadCount = 1;
            sess.type = PribeRio_Message.Type.COMPANYMSG.value;
            // For company and group messages, the session name is taken from the message's
            // extraData.
            sess.name = item.extraData;
        } else if (sess.type == PribeRio_Message.Type.GROUPCHAT.value) {
            if (!(AppGlobals.lastError != null && AppGlobals.lastError.equals(sess.to)))
                sess.unReadCount = 1;
            sess.type = PribeRio_Message.Type.GROUPCHAT.value;
            sess.name = item.extraData;
        }
        else {
            if (!(AppGlobals.lastError != null && AppGlobals.lastError.equals(sess.to)))
                sess.unReadCount = 1;
            sess.type = item.readState;
        }

        // For audio, video, file, image and location content (judged by sendState), the body is
        // not copied into the session's message text.
        if (item.sendState == PribeRio_Message.ContentType.AUDIO.value
                || item.sendState == PribeRio_Message.ContentType.VIDEO.value
                || item.sendState == PribeRio_Message.ContentType.FILE.value
                || item.sendState == PribeRio_Message.ContentType.IMAGE.value
                || item.sendState == PribeRio_Message.ContentType.LOCATION.value) {
            //媒体消息不保存文字内容
        } else {
            sess.message = item.body;
        }
        // An existing session's unread count is added to the new one before replacing it. For
        // example, an old count of 3 plus a new 1 gives 4. Without an existing session, the new
        // one is saved as is.
        PribeRio_Session oldsess = SessionCache.getInstance().findSession(sess);
        if (oldsess != null) {
            sess.unReadCount += oldsess.unReadCount;
            SessionCache.getInstance().replaceSession(oldsess, sess);
        } else
            SessionCache.getInstance().saveSession(sess);

        // Only the list for the affected kind is republished: check sessions, or user sessions for
        // every other type.
        if (sess.type == PribeRio_Message.Type.CHECKMSG.value) updateCheckSession();
            else updateUserSessions();
    }

    /**
     * Publishes all CHECKMSG sessions owned by this account under code 13.
     */
    public void updateCheckSession() {
        PribeRio_Session str = new PribeRio_Session();
        str.owner = AppGlobals.xmppUserId;
        str.type = PribeRio_Message.Type.CHECKMSG.value;
        ArrayList<PribeRio_Session> csessions = SessionCache.getInstance().querySessions(str);
        notifySessionListChanged(13, csessions);
    }

    /**
     * The unread total is sent before the session list. recentSessions is cleared and refilled
     * with the same query result, so it matches what listeners receive.
     */
    public void updateUserSessions() {
        PribeRio_Session str = new PribeRio_Session();
        str.owner = AppGlobals.xmppUserId;
        str.type = PribeRio_Message.Type.USERMSG.value;
        ArrayList<PribeRio_Session> csessions = SessionCache.getInstance().queryActiveSessions(str);
        computeUnreadCount(csessions);
        com.priberio.qccheck.core.state.SessionCache.recentSessions.clear();
        com.priberio.qccheck.core.state.SessionCache.recentSessions.addAll(csessions);
        notifySessionListeners(8, csessions);
    }

    /**
     * Deletes only the COMPANYINTERNALMSG session whose peer is sender, for this account.
     */
    public void deleteSession(String sender) {
        PribeRio_Session str = new PribeRio_Session();
        str.type = PribeRio_Message.Type.COMPANYINTERNALMSG.value;
        str.owner = AppGlobals.xmppUserId;
        str.to = sender;
        SessionCache.getInstance().deleteSession(str);
    }

    /**
     * Sums the unread counts and sends the total under code 12. For example, counts 2, 0 and 5
     * give 7, and an empty list gives 0.
     */
    private void computeUnreadCount(ArrayList<PribeRio_Session> np) {
        int unReadNum = 0;
        for (PribeRio_Session item : np) {
            unReadNum += item.unReadCount;
        }
        notifyUnreadCount(12, unReadNum);
    }

    /**
     * Removes every stored session of the given type; MessageManager calls it with CHECKMSG.
     */
    public void clearSessionType(int type) {
        SessionCache.getInstance().clearSessions(type);
    }
}
