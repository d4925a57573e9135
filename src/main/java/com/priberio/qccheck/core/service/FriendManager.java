/*
 * Thin singleton front for FriendDao, reached through StoragePaths.friendDao.
 */
package com.priberio.qccheck.core.service;

import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.modules.pojo.PribeRio_Friends;

/**
 * 好友管理相关
 */
public class FriendManager<T> {
    public static FriendManager instance;

    public FriendManager() {

    }

    /**
     * Creates the shared instance on the first call and returns it afterwards; the constructor
     * stays public.
     */
    public static FriendManager getInstance() {
        if (instance == null) {
            instance = new FriendManager();
        }
        return instance;
    }


    /**
     * Needs StoragePaths.friendDao set by DatabaseInitializer.init first, or this throws
     * NullPointerException.
     */
    public void addFriend(PribeRio_Friends friend) {
        StoragePaths.friendDao.insertFriend(friend);
    }

    public void removeFriend(PribeRio_Friends friend) {
        // Only the username is passed on; a null friend throws NullPointerException here.
        StoragePaths.friendDao.deleteFriend(friend.username);
    }

}
