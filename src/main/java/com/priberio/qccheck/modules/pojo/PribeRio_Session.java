package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

/**
 * 信息回话
 */
public class PribeRio_Session implements Serializable {
    public int id;
    public long time;                   //添加时间
    public int unReadCount = 0;         //保存时需要保存
    public int type;                    //类型 1 用户 2 公司 3 群组 4 公司聊天 5 系统消息 6 家庭
    public String message;              //消息明文
    public String from;                 //from
    public String to;                   //to
    public String name;                 //session_name
    public String owner;                //登陆id

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            PribeRio_Session user = (PribeRio_Session) o;
            return from.equals(user.from) && to.equals(user.to);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (from == null ? 0 : from.hashCode()) * 31 + (to == null ? 0 : to.hashCode());
    }
}
