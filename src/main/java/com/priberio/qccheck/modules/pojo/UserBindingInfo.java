/*
 * Carries two contact strings, phoneNumber and email, for a binding message, both null until set.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

// 绑定方收到消息时候，接受方的信息
public class UserBindingInfo implements Serializable {
    public String phoneNumber = null;// 是被绑定方的邮箱或手机号码
    public String email = null; // 是发送者的邮箱
}
