/*
 * Reacts to presence stanzas from the current connection. Subscription requests are answered
 * according to the roster's subscription mode. In manual mode, a request is accepted at once only
 * when the stored friend status for that user is "to". Otherwise it becomes a stored invitation in
 * AppGlobals.bingContents, or is auto-accepted, depending on the verify setting. Subscribed
 * replies advance the per-user status strings kept by FriendsStatusUtil, and removal presences
 * drop the friend, its remark and its sessions. Remarks and the online id set live in
 * core.state.SessionCache, while sessions live in the imported core.cache.SessionCache.
 */
package com.priberio.qccheck.xmpp.manager;

import android.app.NotificationManager;

import com.priberio.qccheck.App;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.core.cache.BingContentCache;
import com.priberio.qccheck.core.cache.FriendCache;
import com.priberio.qccheck.core.cache.SessionCache;
import com.priberio.qccheck.core.task.BackgroundTasks;
import com.priberio.qccheck.core.task.FriendTasks;
import com.priberio.qccheck.modules.pojo.BingContentList;
import com.priberio.qccheck.modules.pojo.PribeRio_Friends;
import com.priberio.qccheck.ui.listener.OnStringResultListener;
import com.priberio.qccheck.util.FriendsStatusUtil;
import com.priberio.qccheck.util.StringUtils;
import com.priberio.qccheck.util.SystemUtils;
import com.priberio.qccheck.util.TimeUtils;
import com.priberio.qccheck.util.log.Mylog;
import com.priberio.qccheck.util.settingManager.SettingManager;
import com.priberio.qccheck.xmpp.listener.StanzaDispatcher;

import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;

public class PresenceManager {
    private static PresenceManager instance;
    private static final String tag = StanzaDispatcher.class.getSimpleName();
    private String lastJid = null;
    private NotificationManager notificationManager = SystemUtils.getNotificationManager();
    private ArrayList<OnStringResultListener> listeners = new ArrayList<>();

    public static PresenceManager getInstance() {
        if (instance == null)
            instance = new PresenceManager();
        return instance;
    }

    /**
     * The roster is looked up again on every call. jid is the normalized sender and is used as the
     * key for the remark, session and friend caches below.
     */
    public void handlePresence(Presence p) {
        Roster roster = Roster.getInstanceFor(XmppConnectionManager.getInstance().getConnection());
        String jid = StringUtils.getNameindexJid(p.getFrom());
        Mylog.d(tag, "presence.getType() == " + p.getType().toString());
        if (p.getType() == Presence.Type.subscribe) {
            // Under accept_all, a subscribed reply is sent but no local friend record is created.
            // A send failure is only printed.
            if (roster.getSubscriptionMode() == Roster.SubscriptionMode.accept_all) {    //如果设备设置的是自动同意所有订阅
                Presence subscribedPresence = new Presence(Presence.Type.subscribed);
                subscribedPresence.setTo(p.getFrom());
                try {
                    XmppConnectionManager.getInstance().getConnection().sendPacket(subscribedPresence);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            } else if (roster.getSubscriptionMode() == Roster.SubscriptionMode.reject_all) { //如果设置是拒绝所有订阅
                Presence unsubscribed = new Presence(Presence.Type.unsubscribed);
                unsubscribed.setTo(p.getFrom());
                try {
                    XmppConnectionManager.getInstance().getConnection().sendPacket(unsubscribed);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            } else if (roster.getSubscriptionMode() == Roster.SubscriptionMode.manual) {  //手动判断是否同意
                String userName = StringUtils.getNameindexJid(p.getFrom());
                // Status "to" is set by the subscribed branch below, so it marks a user whose
                // subscribed reply has already arrived here. Their request is accepted, and they
                // are added as a friend.
                if (isPendingFriend(userName)) {
                    Presence subscribedPresence = new Presence(Presence.Type.subscribed);
                    subscribedPresence.setTo(p.getFrom());
                    try {
                        XmppConnectionManager.getInstance().getConnection().sendPacket(subscribedPresence);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                        // On a send failure the method returns before any local friend state
                        // changes.
                        return;
                    }
                    // The roster entry may be absent, in which case the raw sender address is
                    // used. The remark falls back to the username when the entry's name is null or
                    // empty.
                    RosterEntry entry = roster.getEntry(p.getFrom());
                    PribeRio_Friends item = new PribeRio_Friends();
                    item.username = StringUtils.getIndexName(entry != null ? entry.getUser() : p.getFrom());
                    String name = entry != null ? entry.getName() : null;
                    if (name == null || name.length() == 0) {
                        item.remark = item.username;
                    } else {
                        item.remark = name;
                    }
                    // The friend is added asynchronously, the stored invitation is marked Added,
                    // and the status becomes "both".
                    FriendTasks.getInstance().addFriendAsync(item);
                    // 加好友成功
                    int status = BingContentList.STATUS.Added.value;
                    BackgroundTasks.getInstance().updateBingContentAsync(status, item.username);
                    FriendsStatusUtil.setNewFriendsStatus(item.username, "both");
                } else {
                    // Any other manual-mode request goes through the invitation path with code 10.
                    handleSubscriptionRequest(10, userName, p.getStanzaId());
                }
            }
        } else if (p.getType() == Presence.Type.unsubscribe) {
            // Only an unsubscribe with a null or empty stanza id removes the friend; one that
            // carries an id is ignored.
            if (p.getStanzaId() == null || p.getStanzaId().length() <= 0) {
                FriendCache.getInstance().removeFriend(jid);
                com.priberio.qccheck.core.state.SessionCache.remarks.remove(jid);
                SessionCache.getInstance().deleteSessionsByUser(jid);
            }
        } else if (p.getType() == Presence.Type.available) {
            // pendingIds holds jids that sent available and have not since sent unavailable.
            com.priberio.qccheck.core.state.SessionCache.pendingIds.add(jid);
        } else if (p.getType() == Presence.Type.unavailable) {
            com.priberio.qccheck.core.state.SessionCache.pendingIds.remove(jid);
        } else if (p.getType() == Presence.Type.subscribed) {
            RosterEntry entry = roster.getEntry(p.getFrom());
            PribeRio_Friends item = new PribeRio_Friends();
            item.username = StringUtils.getIndexName(entry != null ? entry.getUser() : p.getFrom());
            String name = entry != null ? entry.getName() : null;
            if (name == null || name.length() == 0) {
                item.remark = item.username;
            } else {
                item.remark = name;
            }
            // Status "from" means this reply completes the pair: the friend is added and the
            // status becomes "both". An empty or "to" status is stored as "to", so a later
            // subscribe from this user is accepted in manual mode. Any other status is left
            // unchanged.
            if (FriendsStatusUtil.getNewFriendsStatus(item.username).equals("from")) {
                FriendTasks.getInstance().addFriendAsync(item);
                // 加好友成功
                int status = BingContentList.STATUS.Added.value;
                BackgroundTasks.getInstance().updateBingContentAsync(status, item.username);
                FriendsStatusUtil.setNewFriendsStatus(item.username, "both");
            } else if (FriendsStatusUtil.getNewFriendsStatus(item.username).equals("") || FriendsStatusUtil.getNewFriendsStatus(item.username).equals("to")) {
                FriendsStatusUtil.setNewFriendsStatus(item.username, "to");
            }
        } else if (p.getType() == Presence.Type.unsubscribed) {
            com.priberio.qccheck.core.state.SessionCache.remarks.remove(jid);
            SessionCache.getInstance().deleteSessionsByUser(jid);
            FriendCache.getInstance().removeFriend(jid);
            // 删除邀请
            BingContentCache.getInstance().deleteBingContent(jid);
            // The break stops the loop right after the removal, so later indexes are never read in
            // their shifted state.
            for (int i = 0; i < AppGlobals.bingContents.size(); i++) {
                BingContentList item = new BingContentList();
                if (AppGlobals.bingContents.get(i).userName.equals(jid)) {
                    AppGlobals.bingContents.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * True only when the stored status is exactly "to".
     */
    private boolean isPendingFriend(String userName) {
        if (FriendsStatusUtil.getNewFriendsStatus(userName).equals("to"))
            return true;
        return false;
    }

    /**
     * Only index 10 does anything. The in-memory invitation list is reloaded from BingContentCache
     * first. If an invitation from content1 already exists, nothing is saved, counted or sent, so
     * repeated requests do not raise the unread count.
     */
    public void handleSubscriptionRequest(int index, String content1, String content2) {
        if (index == 10) {
            if (App.instance == null) {
                return;
            }
            AppGlobals.bingContents = BingContentCache.getInstance().getBingContents();
            boolean falg = false;
            for (BingContentList item : AppGlobals.bingContents) {
                if (item.userName.equals(content1)) {
                    falg = true;
                    break;
                }
            }
            if (falg) return;
            //需要验证则保存请求，否则自动同意添加好友
            if (SettingManager.getInstance().getNeedVerifyCheckboxBoolean()) {
                BingContentList item = new BingContentList();
                item.userName = content1;
                item.status = BingContentList.STATUS.Accecpt.value;
                item.isContactsFriend = false;
                item.owner = AppGlobals.xmppUserId;
                item.time = TimeUtils.getCurrentTimeInString();
                BackgroundTasks.getInstance().saveBingContentAsync(item);
                AppGlobals.bingContents.add(item);
                int unreadNum = SettingManager.getInstance().getNewFriendsUnreadNum() + 1;
                SettingManager.getInstance().setNewFriendsUnreadNum(unreadNum);
                notifyListeners(10, content1);
            } else {
                // With verification off, the friend is added by name only if sending the
                // subscribed reply did not throw.
                Presence subscribedPresence = new Presence(Presence.Type.subscribed);
                subscribedPresence.setTo(StringUtils.getUserNameByname(content1));
                try {
                    XmppConnectionManager.getInstance().getConnection().sendStanza(subscribedPresence);
                    FriendsManager.getInstance().addFriendByName(content1);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public synchronized void notifyListeners(int code,String result) {
        for (OnStringResultListener c : listeners)
            c.onStringResult(code,result);
    }
}
