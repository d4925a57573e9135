package com.priberio.qccheck.modules.pojo;

/**
 * 信息表
 */
public class PribeRio_Message {
    //信息发送状态
    public enum STATE{
        SENDINNG(0),            //发送中
        SENDSUC(1),             //发送成功
        SENDFAIL(2);            //发送失败
        public int value;
        STATE(int state){
            this.value=state;
        }
    }
    //信息读取状态
    public enum READSTATE{
        UNREAD(0),                   //未读
        READED(1);                  //已读
        public int value;
        READSTATE(int state){
            this.value=state;
        }
    }
    //信息类型
    public enum Type{
        USERMSG(1),                   //用户信息
        SYSMSG(2),                    //系统消息
        CHECKMSG(3),                  //查询订单信息
        COMPANYMSG(4),                //公司消息
        GROUPCHAT(5),                 //群聊信息
        COMPANYCHAT(6),               //公司聊天信息
        REMOVEJICHA(7),               //被删除出集团
        COMPANYINTERNALMSG(8),        //公司内部消息
        COMPANYPUSHMSG(9);            //公司推广信息
        public int value;
        Type(int type){
            this.value=type;
        }
    }
    //信息内容类型
    public enum ContentType{
        TEXT(1),                 //文本
        IMAGE(2),                //图片
        FILE(3),                 //文件
        AUDIO(4),
        VIDEO(5),
        LOCATION(6);
        public int value;
        ContentType(int contentType){
            this.value=contentType;
        }
    }
    public int id=0;
    public String sender;
    public String receiver;
    /**
     * Holds a Type value, 1 to 9.
     */
    public int msgType ;        //消息类型 1用户信息 2系统消息 3查询订单信息 4公司消息 5群聊信息 6公司聊天信息 7被删除群聊 8 公司内部消息 9 公司推广消息
    /**
     * Holds a ContentType value.
     */
    public int contentType;     //1 字符串 2 图片
    public int subType;         //消息来源(自己/对方/...),1（自己），2（对方）
    /**
     * Holds a READSTATE value.
     */
    public int readState;       //消息状态,0（未读），1（已读）
    /**
     * Holds a STATE value.
     */
    public int sendState;       //发送状态,0（发送中），1（已送达），2（发送失败）
    public String body;
    public long createTime;
    public long updateTime;
    public String extra;        //金额，红包、广告    extra:size /totalCount
    public String extraData;
    public String fileName;     //图片的 后缀
}
