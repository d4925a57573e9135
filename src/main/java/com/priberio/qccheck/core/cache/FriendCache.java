/*
 * Keeps friend changes in step between FriendManager and the per-user friend list in
 * SessionCache.friendsMap, and tells registered OnIndexChangedListener objects when that list
 * changes. addFriend only forwards to FriendManager. removeFriend also edits the cached list for
 * AppGlobals.xmppUserId and then notifies listeners with 0.
 */
package com.priberio.qccheck.core.cache;

import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.core.service.FriendManager;
import com.priberio.qccheck.core.state.SessionCache;
import com.priberio.qccheck.modules.pojo.PribeRio_Friends;
import com.priberio.qccheck.ui.listener.OnIndexChangedListener;

import java.util.ArrayList;

public class FriendCache {
    private static FriendCache instance;
    private ArrayList<OnIndexChangedListener> listeners = new ArrayList<>();

    public static FriendCache getInstance() {
        if (instance == null) {
            instance = new FriendCache();
        }
        return instance;
    }

    /**
     * Synchronized on the cache instance; each listener gets the same id, in list order.
     */
    public synchronized void notifyListeners(int id) {
        for (OnIndexChangedListener listener : listeners) {
            listener.onIndexChanged(id);
        }
    }

    public void addFriend(PribeRio_Friends friend) {
        FriendManager.getInstance().addFriend(friend);
    }

    /**
     * The friend is removed from FriendManager by a new object carrying only the username. The
     * cached list keyed by AppGlobals.xmppUserId must already exist, or the loop throws on null.
     */
    public void removeFriend(String username) {
        PribeRio_Friends friend = new PribeRio_Friends();
        friend.username = username;
        FriendManager.getInstance().removeFriend(friend);
        ArrayList<PribeRio_Friends> friends =
                SessionCache.friendsMap.get(AppGlobals.xmppUserId);
        // Only the first friend with a matching username is removed and the loop stops there, so
        // the index shift after remove never skips an element. When nothing matches, no
        // notification fires.
        for (int i = 0; i < friends.size(); i++) {
            PribeRio_Friends pribeRioFriends = new PribeRio_Friends();
            if (friends.get(i).username.equals(username)) {
                friends.remove(i);
                notifyListeners(0);
                break;
            }
        }
        SessionCache.friendsMap.put(AppGlobals.xmppUserId, friends);
    }
}
