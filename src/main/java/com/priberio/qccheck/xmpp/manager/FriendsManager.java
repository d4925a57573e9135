/*
 * Keeps the current account's friend list in SessionCache.friendsMap, keyed by
 * AppGlobals.xmppUserId, and tells registered listeners when it changes. Friends come in three
 * ways: as a ready item, by user name, or from the XMPP roster. Roster loading runs only when the
 * session has no friends yet, and it keeps only mutual ("both") entries. Each friend added by name
 * or from the roster is also written through StoragePaths.friendDao. After a roster load, each
 * entry gets profile fields parsed from the JSON that UserProfileService returns.
 */
package com.priberio.qccheck.xmpp.manager;

import com.alibaba.fastjson.JSON;
import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.core.cache.FriendCache;
import com.priberio.qccheck.core.state.SessionCache;
import com.priberio.qccheck.modules.pojo.PribeRio_Friends;
import com.priberio.qccheck.modules.pojo.PribeRio_User;
import com.priberio.qccheck.modules.pojo.User;
import com.priberio.qccheck.ui.listener.OnIndexChangedListener;
import com.priberio.qccheck.util.StringUtils;

import java.util.ArrayList;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;

public class FriendsManager {
    /**
     * Single shared instance, created by getInstance on its first call.
     */
    private static FriendsManager instance;
    private final String tag = FriendsManager.class.getSimpleName();
    private ArrayList<OnIndexChangedListener> listeners = new ArrayList<>();

    public static FriendsManager getInstance() {
        if (instance == null)
            instance = new FriendsManager();
        return instance;
    }
    /**
     * Synchronized, so iterating the listeners holds this manager's lock. addFriend already holds
     * that lock when it calls here, and the lock is reentrant.
     */
    public synchronized void notifyListeners(int index) {
        for (OnIndexChangedListener l : listeners)
            l.onIndexChanged(index);
    }
    /**
     * The session list is updated and listeners get code 11 before FriendCache receives the item.
     * A duplicate username is not added again to the session list, but it is still passed to
     * FriendCache.
     */
    public synchronized void addFriend(final PribeRio_Friends item) {
        cacheFriend(item);
        notifyListeners(11);
        FriendCache.getInstance().addFriend(item);
    }

    /**
     * If the account has no list yet, a new one is created and stored. If the username is already
     * present (compared with equals, so case matters), the method returns with no change. For
     * example, with [alice] cached, adding alice leaves the map untouched.
     */
    private void cacheFriend(PribeRio_Friends friend) {
        ArrayList<PribeRio_Friends> items = SessionCache.friendsMap.get(AppGlobals.xmppUserId);
        if (items == null)
            items = new ArrayList<>();
        for (PribeRio_Friends item : items) {
            if (item.username.equals(friend.username))
                return;
        }
        items.add(friend);
        // The put is needed when the list was newly created above, because until then it is not in
        // the map.
        SessionCache.friendsMap.put(AppGlobals.xmppUserId, items);
    }

    /**
     * The DAO insert runs before the in-memory duplicate check, so the row is written even when
     * the name is already listed. The item's remark is the user name, while the SessionCache
     * remark for it is reset to an empty string.
     */
    public void addFriendByName(String userName) {
        PribeRio_Friends item = new PribeRio_Friends();
        item.username = userName;
        item.remark = userName;
        item.owner = StringUtils.getIndexName(AppGlobals.xmppUser);
        SessionCache.setRemark(userName, "");
        StoragePaths.friendDao.insertFriend(item);

        ArrayList<PribeRio_Friends> items = SessionCache.friendsMap.get(AppGlobals.xmppUserId);
        if (items == null)
            items = new ArrayList<>();
        boolean exists = false;
        // Unlike cacheFriend, this loop keeps going after a match, but the result is the same.
        for (PribeRio_Friends f : items) {
            if (f.username.equals(userName))
                exists = true;
        }
        if (!exists)
            items.add(item);
        SessionCache.friendsMap.put(AppGlobals.xmppUserId, items);
        notifyListeners(11);
    }

    /**
     * Code 25 fires whether or not the roster was fetched. If the connection is down,
     * fetchRosterFriends does nothing, so only code 25 is sent.
     */
    public void loadFriends() {
        if (SessionCache.getFriends().size() == 0) {
            fetchRosterFriends();
        }
        notifyListeners(25);
    }

    /**
     * Runs only while connected. Roster entries of type to, from or none are skipped. Each mutual
     * entry is stored with an empty remark and inserted through the DAO.
     */
    private void fetchRosterFriends() {
        if (XmppConnectionManager.getInstance().getConnection().isConnected()) {
            Roster roster = Roster.getInstanceFor(XmppConnectionManager.getInstance().getConnection());
            ArrayList<PribeRio_Friends> items = null;
            if (roster != null) {
                items = new ArrayList<>();
                items.clear();
                for (RosterEntry entry : roster.getEntries()) {
                    if (entry.getType() == RosterPacket.ItemType.both) { //获取双向好友
                        String userName = StringUtils.getIndexName(entry.getUser());
                        PribeRio_Friends item = new PribeRio_Friends();
                        item.username = userName;
                        item.owner = StringUtils.getIndexName(AppGlobals.xmppUser);
                        item.remark = "";
                        items.add(item);
                        SessionCache.setRemark(userName, "");
                        StoragePaths.friendDao.insertFriend(item);
                    }
                }
            }
            // This put replaces the account's whole list, so friends cached earlier for this
            // account are dropped.
            SessionCache.friendsMap.put(AppGlobals.xmppUserId, items);
            fillFriendProfiles();
            notifyListeners(11);
        }
    }

    /**
     * Profile fields are copied onto the same friend objects that were cached. A friend with no
     * user record, or with empty content, is kept unchanged. For example, content {"nick":"B"} for
     * bob sets bob's nick to "B", and his remark becomes whatever remark the JSON holds.
     */
    public void fillFriendProfiles() {
        PribeRio_User user = new PribeRio_User();
        ArrayList<PribeRio_Friends> items = new ArrayList<>();
        ArrayList<PribeRio_Friends> cFriends = new ArrayList<>();
        cFriends = SessionCache.friendsMap.get(AppGlobals.xmppUserId);
        // When the cached list is empty, the new empty list replaces it.
        if (cFriends.size() > 0) {
            items.clear();
            for (PribeRio_Friends item : cFriends) {
                User tuser = null;
                user = UserProfileService.getInstance().getUserInfo(item.username);
                if (user != null) {
                    if (user.content != null && user.content.length() > 0)
                        tuser = JSON.parseObject(user.content, User.class);
                }
                if (tuser != null) {
                    item.icon = tuser.usericon;
                    item.remark = tuser.remark;
                    item.nick = tuser.nick;
                    item.sex = tuser.sex;
                    item.signature = tuser.signature;
                }
                items.add(item);
            }
        }
        SessionCache.friendsMap.put(AppGlobals.xmppUserId, items);
    }
}
