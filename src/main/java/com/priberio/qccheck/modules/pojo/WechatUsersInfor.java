/*
 * Holds a third-party user profile as null-defaulting strings: sex, nickname, privilege, unionID
 * and openID, language, head image URL, and city, province and country.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

public class WechatUsersInfor implements Serializable {
    /**
     * sex is text here, unlike the int values of User.Sex, so the two are not interchangeable
     * without conversion.
     */
    public String sex = null;                   //用户性别
    public String nickname = null;              //用户昵称
    public String privilege = null;
    public String unionID = null;               //开发者账号中绑定则有，是为这个公众号的ID产生的；
    public String province = null;              //用户个人资料填写的省份
    public String openID = null;                //从页面发回来的id
    public String language = null;              //用户的语言，简体中文为zh_CN
    public String headimgurl = null;            //头像地址
    public String city = null;                  //普通用户个人资料填写的城市
    public String country = null;               //国家，如中国为CN
}
