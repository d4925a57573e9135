/*
 * Holds one contact row linking an owner to a friend's username, with profile fields, an int
 * status, name pinyin, and the phone-book name and number.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

/**
 * 联系人表
 */
public class PribeRio_Friends implements Serializable {
    public int id=0;
    public String owner;                    //拥有者
    public String username;                 //好友id
    public String nick;                     //好友昵称
    /**
     * Nothing in this class copies nick into showName, so whoever fills the row must set it.
     */
    public String showName;                 //显示的名字，默认是nick，用户设置后就是设置的昵称
    public String remark;                   //备注
    public String icon;                     //头像
    public String signature;                //个性签名
    public String sex;                      //性别
    public int status;                      //状态

    public String py;                      //名字的拼音
    public String contace_name;             //电话本名字
    public String telephone_number;         //电话号码
}
