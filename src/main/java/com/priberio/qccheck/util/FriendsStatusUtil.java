package com.priberio.qccheck.util;

import com.priberio.qccheck.config.AppGlobals;

/**
 * Friend subscription state per user ("to", "from", "both"), kept in the default preferences under
 * the logged-in account; an unknown user reads as "".
 */
public class FriendsStatusUtil {
    private static final String KEY = "_new_friends_status_";

    public static String getNewFriendsStatus(String userName) {
        return PreUtils.getSettingStringValue(AppGlobals.xmppUserId + KEY + userName);
    }

    public static void setNewFriendsStatus(String userName, String status) {
        PreUtils.setSettingStringValue(AppGlobals.xmppUserId + KEY + userName, status);
    }
}
