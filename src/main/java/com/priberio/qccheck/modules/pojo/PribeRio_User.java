/*
 * Holds a user profile row for an owner and a friend, plus Item, whose NICK, SEX, SIG and ICON
 * constant names User.deserialize uses as vCard element names.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

/**
 * 用户表
 */
public class PribeRio_User implements Serializable {
    public String owner;        //登陆用户
    public String username;     //好友用户名
    public String nick;         //好友昵称
    public String vcard;        //保存头像和昵称、签名
    public String usericon;     //头像名称
    public String content;      //个性签名
    public String sex;          //性别
    public String sig;

    /*
    *类别
     */
    public enum Item {
        /**
         * Names are matched literally and case-sensitively, so renaming a constant changes which
         * XML element is read.
         */
        NICK,CODE,SEX,SIG,ICON
    }
}
