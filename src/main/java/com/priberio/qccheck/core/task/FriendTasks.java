/*
 * Moves friend additions and friend list reloads off the calling thread by submitting them to
 * TaskExecutor's fixed pool, where they call FriendsManager in the xmpp layer. Tasks may run at
 * the same time, so an add and a reload issued back to back can finish in either order.
 */
package com.priberio.qccheck.core.task;

import com.priberio.qccheck.core.executor.TaskExecutor;
import com.priberio.qccheck.modules.pojo.PribeRio_Friends;
import com.priberio.qccheck.xmpp.manager.FriendsManager;

public class FriendTasks {
    private static FriendTasks instance;

    public static FriendTasks getInstance() {
        if (instance == null) {
            instance = new FriendTasks();
        }
        return instance;
    }

    public void addFriendAsync(final PribeRio_Friends friends) {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                FriendsManager.getInstance().addFriend(friends);
            }
        });
    }

    public void refreshFriendsAsync() {
        TaskExecutor.getInstance().getFixedThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                FriendsManager.getInstance().loadFriends();
            }
        });
    }
}
