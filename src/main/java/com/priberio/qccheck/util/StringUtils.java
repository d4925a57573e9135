/*
 * Converts e-mail accounts to XMPP user names and full JIDs and back, and compares dotted version
 * strings. changeEmailFormat and getUserNameByname build name@xmppHost, getIndexName cuts a JID
 * back to its user name, and recoveryEmailFormat restores the "@". Every method is static, and the
 * singleton holds no state.
 */
package com.priberio.qccheck.util;

import com.priberio.qccheck.config.AppGlobals;

/**
 * Account and JID string helpers. An e-mail account cannot be used as an XMPP localpart as it is,
 * so its "@" is stored as EMAIL_AT_MARK and turned back by recoveryEmailFormat.
 */
public class StringUtils {
    private static final String EMAIL_AT = "@";
    private static final String EMAIL_AT_MARK = "#";

    private static StringUtils instance = null;

    public static StringUtils getInstance() {
        if (instance == null)
            instance = new StringUtils();
        return instance;
    }

    /**
     * 邮箱账号转为可用的用户名（"@" 换成 "#"）
     */
    public static String changeEmailFormat(String email) {
        if (email == null) {
            return null;
        }
        return email.replace(EMAIL_AT, EMAIL_AT_MARK);
    }

    /**
     * 用户名还原为邮箱账号
     */
    public static String recoveryEmailFormat(String name) {
        if (name == null) {
            return null;
        }
        return name.replace(EMAIL_AT_MARK, EMAIL_AT);
    }

    /**
     * 比较版本号，服务器版本较新时返回 true，例如 "1.10" 比 "1.9" 新
     */
    public static boolean checkVersion(String serverVersion, String currentVersion) {
        // A null version has no parts. Missing parts count as 0, so "1.2" against "1.2.0" returns
        // false.
        String[] server = serverVersion == null ? new String[0] : serverVersion.trim().split("\\.");
        String[] current = currentVersion == null ? new String[0] : currentVersion.trim().split("\\.");
        int len = Math.max(server.length, current.length);
        for (int i = 0; i < len; i++) {
            int s = i < server.length ? versionPart(server[i]) : 0;
            int c = i < current.length ? versionPart(current[i]) : 0;
            // The first differing part decides; "2.0" against "1.9" stops at 2 > 1.
            if (s != c) {
                return s > c;
            }
        }
        return false;
    }

    private static int versionPart(String part) {
        // Non-digits are dropped, so "3-beta" reads as 3 and "rc" as 0. A digit run beyond int
        // range throws NumberFormatException.
        String digits = part.replaceAll("[^0-9]", "");
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }

    /**
     * JID 的用户名部分，例如 "a#b.com@localhost/acme" 得到 "a#b.com"
     */
    public static String getIndexName(String jid) {
        if (jid == null) {
            return "";
        }
        // The first "@" ends the user name. Without "@", the resource after "/" is dropped, and
        // without either the whole string is returned.
        int at = jid.indexOf(EMAIL_AT);
        if (at >= 0) {
            return jid.substring(0, at);
        }
        int slash = jid.indexOf("/");
        if (slash >= 0) {
            return jid.substring(0, slash);
        }
        return jid;
    }

    /**
     * 消息/出席发送者的用户名
     */
    public static String getNameindexJid(String jid) {
        return getIndexName(jid);
    }

    /**
     * 用户名（或邮箱账号）转为完整 JID，用于读取 vCard
     */
    public static String getNameChangeUser(String name) {
        return getUserNameByname(changeEmailFormat(name));
    }

    /**
     * 用户名转为完整 JID
     */
    public static String getUserNameByname(String name) {
        // The name is used as given, so "a#b.com" becomes "a#b.com@" followed by xmppHost.
        return name + EMAIL_AT + AppGlobals.xmppHost;
    }
}
