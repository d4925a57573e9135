package com.priberio.qccheck.core.service;

import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.config.StoragePaths;
import com.priberio.qccheck.modules.pojo.BingContentList;

import java.util.ArrayList;

/**
 * 好友相关
 */
public class ContentManager<T> {
    public static ContentManager instance;

    public ContentManager() {

    }

    public static ContentManager getInstance() {
        if (instance == null) {
            instance = new ContentManager();
        }
        return instance;
    }

    /**
     * Writes through newFriendDao, so DatabaseInitializer.init must run before any call here.
     */
    public void addContent(BingContentList list) {
        StoragePaths.newFriendDao.saveFriend(list);
    }

    public void removeContent(String appSign) {
        StoragePaths.newFriendDao.deleteFriend(appSign);
    }

    /**
     * Results are filtered by AppGlobals.xmppUserId, so they change when that value changes.
     */
    public ArrayList<BingContentList> getContents() {
        return StoragePaths.newFriendDao.queryFriends(AppGlobals.xmppUserId);
    }

    /**
     * Rows are matched on appSign alone.
     */
    public void updateContent(int status, String appSign) {
        StoragePaths.newFriendDao.updateStatus(status, appSign);
    }


}
