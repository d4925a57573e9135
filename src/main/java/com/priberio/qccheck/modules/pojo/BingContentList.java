/*
 * Describes one binding-message list entry with the other party's profile fields and an int status
 * meant to hold a STATUS value.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

/**
 * 绑定消息列表
 */
public class BingContentList implements Serializable {
    // 状态
    public enum STATUS {
        AddFriend(0),           //添加是好友（被绑定方）
        Accecpt(1),             //接受好友（被绑定方）
        Added(2),               //被加为好友（绑定方）
        WaitForAnswer(3),       //等待回应（绑定方）
        AskJoinIn(4);           //申请入驻公司（绑定方）
        /**
         * Codes run 0 to 4 in declaration order and are stored as plain ints in the status field.
         */
        public int value;
        STATUS(int status) {
            this.value = status;
        }
    }

    public int id = 0;
    public String userName = null;
    public String nick = null;
    public String phone = null;
    public String logoPath = null;
    public String time =null;
    public String owner =null;
    public boolean isContactsFriend = false; //此条消息是否是联系人
    /**
     * status starts at -1, which matches no STATUS value, so an entry whose status was never set
     * can be told apart.
     */
    public int status = -1;
    public String py =null;
}
