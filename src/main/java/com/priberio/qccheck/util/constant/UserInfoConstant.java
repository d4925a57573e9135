/*
 * Holds a default user id and key names for user id and online state.
 */
package com.priberio.qccheck.util.constant;

public class UserInfoConstant {

    //默认的userId
    public static final String DEFAULT_USER_ID = "BAOSHEN";

    public static final String USER_ID = "user_id";
    public static final String IS_ONLINE = "is_online";

}
