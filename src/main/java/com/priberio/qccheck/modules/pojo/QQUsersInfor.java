/*
 * Holds a third-party profile entirely as null-defaulting strings: id, nickname, gender, a reply
 * status and message, is_lost, city and province, five figureurl fields, and VIP flags and levels.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

public class QQUsersInfor implements Serializable {
    public String id = null;
    public String nickname = null;
    public String /*Gender*/ gender = null;

    // 下面是第三方需要保存数据
    public String /*AccessTokenRet*/ ret = null;
    public String /*AccessTokenMsg*/ msg = null;
    public String /*IsLost*/ is_lost = null;
    public String /*City*/ city = null;
    public String /*Province*/ province = null;
    public String /*Logo40*/ figureurl = null;
    public String /*Logo50*/ figureurl_1 = null;
    public String /*Logo100*/ figureurl_2 = null;
    public String /*Logo40*/ figureurl_qq_1 = null;
    public String /*Logo100*/ figureurl_qq_2 = null;
    public String /*IsYellowVip*/ is_yellow_vip = null;
    public String /*IsYellowYearVip*/ is_yellow_year_vip = null;
    public String /*YellowVipLevel*/ yellow_vip_level = null;
    public String /*Vip*/ vip = null;
    public String /*Level*/ level = null;
}
