/*
 * Holds app-wide session data in static fields that any code can read and change directly: friend
 * and company lists, remarks, messages, sessions, users, avatars and unread counts. Friends are
 * kept per user id, and the two methods control how remarks are written and how the current user's
 * friend list is read.
 */
package com.priberio.qccheck.core.state;

import android.graphics.Bitmap;

import com.priberio.qccheck.config.AppGlobals;
import com.priberio.qccheck.modules.pojo.PribeRio_Friends;
import com.priberio.qccheck.modules.pojo.PribeRio_Message;
import com.priberio.qccheck.modules.pojo.PribeRio_Session;
import com.priberio.qccheck.modules.pojo.PribeRio_User;
import com.priberio.qccheck.xmpp.manager.company.Company;

import java.util.ArrayList;
import java.util.HashMap;

public class SessionCache {
    public static HashMap<String, ArrayList<PribeRio_Friends>> friendsMap = new HashMap<>();
    public static HashMap<String, ArrayList<Company>> companiesMap = new HashMap<>();
    public static Company currentCompany = new Company();
    public static HashMap<String, String> remarks = new HashMap<>();
    public static ArrayList<String> pendingIds = new ArrayList<>();
    public static ArrayList<PribeRio_Message> messages = new ArrayList<>();
    public static ArrayList<PribeRio_Session> sessions = new ArrayList<>();
    public static ArrayList<PribeRio_Session> recentSessions = new ArrayList<>();
    public static HashMap<String, PribeRio_User> users = new HashMap<>();
    public static HashMap<String, Bitmap> avatars = new HashMap<>();
    public static ArrayList<Integer> indexList = new ArrayList<>();
    public static HashMap<String, Integer> unreadCounts = new HashMap<>();
    public static int unreadTotal = 0;

    /**
     * Keeps a non-empty stored remark unless a non-null replacement arrives. When no remark or an
     * empty one is stored, the new value goes in even if it is null. Example: stored "Ann" with a
     * new null leaves "Ann", but stored "" with a new null stores null.
     */
    public static void setRemark(String userId, String remark) {
        if (!(remarks.get(userId) == null || remarks.get(userId).length() <= 0)) {
            if (remark != null) {
                remarks.put(userId, remark);
            }
            return;
        }
        remarks.put(userId, remark);
    }

    /**
     * Friends are keyed by AppGlobals.xmppUserId. This returns a new list, so callers can change
     * it without touching the map. With no entry, the list is empty.
     */
    public static ArrayList<PribeRio_Friends> getFriends() {
        ArrayList<PribeRio_Friends> list = new ArrayList<>();
            if (friendsMap.get(AppGlobals.xmppUserId) != null) {
                list.clear();
                list.addAll(friendsMap.get(AppGlobals.xmppUserId));
            }
        return list;
    }
}
